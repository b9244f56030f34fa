// Stands in for Tempo's time-source type (io.tempo, library not served): a source of the current
// time that Tempo asks in the background.
package io.tempo

interface TimeSource {
    /** Higher wins when several sources answer. */
    val priority: Int

    /** Blocks until the source answers; the unix time in milliseconds. Throws when it can't. */
    fun requestTime(): Long
}
