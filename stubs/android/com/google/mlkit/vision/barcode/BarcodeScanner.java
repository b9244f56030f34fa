// Stands in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner: reads the QR codes of an
// image with ZXing, off the main thread, answering with a play-services Task like ML Kit.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanner {
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BarcodeScanner");
        t.setDaemon(true);
        return t;
    });

    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    /** Succeeds with the codes found (an empty list when there are none); fails on a decoding error. */
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(WORKER, () -> decode(image.getBitmapInternal()));
    }

    private List<Barcode> decode(Bitmap bitmap) throws Exception {
        // Only QR codes are read here. ML Kit also reads other formats, such as EAN-13 and PDF417,
        // which give nothing in this stub.
        if (options.formats != Barcode.FORMAT_ALL_FORMATS && (options.formats & Barcode.FORMAT_QR_CODE) == 0) {
            return Collections.emptyList();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<Barcode> found = new ArrayList<>();
        try {
            for (Result r : new QRCodeMultiReader().decodeMultiple(binary, hints)) {
                found.add(new Barcode(r.getText()));
            }
        } catch (NotFoundException e) {
            // no QR code in the picture
        }
        return found;
    }
}
