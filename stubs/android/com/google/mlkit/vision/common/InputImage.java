// Stands in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit needs Play Services or
// Android-only native code): an image handed to the barcode scanner stand-in.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** QR codes are read in any orientation, so the rotation needs no turning of the bitmap. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // Unlike ML Kit, rotationDegrees is ignored.
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
