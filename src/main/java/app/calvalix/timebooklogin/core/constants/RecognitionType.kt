/*
 * Integer codes choosing recognition by face alone, QR alone, or both.
 */
package app.calvalix.timebooklogin.core.constants

object RecognitionType {
    const val DEFAULT_FACE = 0
    const val JUST_QR = 1
    const val QR_WITH_FACE = 2
}
