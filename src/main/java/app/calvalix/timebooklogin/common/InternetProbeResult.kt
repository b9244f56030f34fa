package app.calvalix.timebooklogin.common

/**
 * Result of a connectivity probe; responseCode is null when no response was read.
 */
data class InternetProbeResult(
    val isOnline: Boolean,
    val responseCode: Int?,
    val serverDateMs: Long?,   // UTC epoch millis, as reported by server (may be null)
    val usedUrl: String
)
