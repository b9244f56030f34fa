// Stands in for the liveness model of the MiniVision engine (com.mv.engine.Live, native code).
// The score follows how colourful the face box is: a grey (colourless) picture, like a
// black-and-white print or screen, scores near 0, a colourful face scores high.
package com.mv.engine

import android.content.res.AssetManager
import stubs.vision.FaceRegions

class Live {
    /** The stand-in has no model to load; 0 means loaded, as the engine reports it. */
    fun loadModel(assetManager: AssetManager): Int = 0

    /**
     * Liveness 0..1 of the face in [faceBox] (coordinates as FaceDetector.detect gives them):
     * s / (s + 32), s being the mean saturation (max - min channel) over a 16 x 16 grid of the box.
     */
    fun a(yuv: ByteArray, width: Int, height: Int, orientation: Int, faceBox: FaceBox): Float {
        val src = FaceRegions.nv21(yuv, width, height)
        val cells = FaceRegions.sample(src, width, height, faceBox.left, faceBox.top,
            faceBox.right - faceBox.left, faceBox.bottom - faceBox.top, 16)
        val saturation = cells.map { c ->
            val r = c shr 16 and 255
            val g = c shr 8 and 255
            val b = c and 255
            maxOf(r, g, b) - minOf(r, g, b)
        }.average().toFloat()
        return saturation / (saturation + 32f)
    }
}
