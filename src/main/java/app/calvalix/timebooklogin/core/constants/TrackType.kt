package app.calvalix.timebooklogin.core.constants

object TrackType {
    /**
     * Per the inline notes, IN and OUT stand for even and odd, so a track type is expected to be 0
     * or 1.
     */
    const val IN = 0 //вход, чётное
    const val OUT = 1 //выход, нечетное
}
