// Stands in for RapidDecoder's rapid.decoder.BitmapDecoder (not served): decodes a picture from a
// file path or an http(s) URL with the platform's BitmapFactory.
package rapid.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapDecoder {
    private final String pathOrUrl;

    private BitmapDecoder(String pathOrUrl) {
        this.pathOrUrl = pathOrUrl;
    }

    /** The stand-in keeps no cache, so useCache changes nothing. */
    public static BitmapDecoder from(String pathOrUrl, boolean useCache) {
        return new BitmapDecoder(pathOrUrl);
    }

    /** BitmapFactory is the only decoder here. */
    public BitmapDecoder useBuiltInDecoder() {
        return this;
    }

    /** The picture, or null when it can't be read or decoded. */
    public Bitmap decode() {
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            try (InputStream in = new URL(pathOrUrl).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(pathOrUrl.startsWith("file://") ? pathOrUrl.substring(7) : pathOrUrl);
    }
}
