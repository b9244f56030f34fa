/*
 * Face bounding box as integer edges; only confidence can change after creation.
 */
package com.mv.engine

data class FaceBox(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    var confidence: Float
)
