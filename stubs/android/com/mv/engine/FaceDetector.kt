// Stands in for the face detector of the MiniVision liveness engine (com.mv.engine.FaceDetector,
// native code): the faces are the regions of the NV21 frame that differ from its background
// (stubs.vision.FaceRegions), as boxes, largest first.
package com.mv.engine

import android.content.res.AssetManager
import stubs.vision.FaceRegions

class FaceDetector {
    /** The stand-in has no model to load; 0 means loaded, as the engine reports it. */
    fun loadModel(assetManager: AssetManager): Int = 0

    /**
     * Boxes in the frame's own (unrotated) coordinates; [orientation] is taken as the engine takes
     * it, and Live reads the boxes in the same coordinates. Confidence is how much of the box the
     * region fills.
     */
    fun detect(yuv: ByteArray, width: Int, height: Int, orientation: Int): List<FaceBox> =
        FaceRegions.find(FaceRegions.nv21(yuv, width, height), width, height)
            .map { FaceBox(it.x, it.y, it.x + it.width, it.y + it.height, it.fill) }
}
