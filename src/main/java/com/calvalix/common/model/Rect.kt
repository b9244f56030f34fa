package com.calvalix.common.model

/**
 * A face box in pixels of the image it was found in: top-left corner plus size. Rect() is the
 * empty box that means "no face".
 */
data class Rect(
    val x: Int = 0,
    val y: Int = 0,
    val width: Int = 0,
    val height: Int = 0
) {
    fun isEmpty(): Boolean = width <= 0 || height <= 0
}
