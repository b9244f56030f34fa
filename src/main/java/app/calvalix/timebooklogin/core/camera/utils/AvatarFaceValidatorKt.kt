@file:JvmName("AvatarFaceValidatorKt")

package app.calvalix.timebooklogin.core.camera.utils

/**
 * Short-side minimum; a side must be strictly greater than this.
 */
internal const val PHOTO_SIZE_1 = 480
internal const val PHOTO_SIZE_2 = 640
