/*
 * Creates ML Kit barcode scanner clients that detect QR codes only, so other barcode formats are
 * ignored; each invoke builds a new client.
 */
package app.calvalix.timebooklogin.presenter

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode

internal object QrCodeScannerFactory : () -> BarcodeScanner {
    override fun invoke(): BarcodeScanner {
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
        return BarcodeScanning.getClient(options)
    }
}
