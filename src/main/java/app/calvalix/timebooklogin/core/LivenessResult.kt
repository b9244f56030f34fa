/*
 * Pairs the two flags that a liveness check returns; both default to false.
 */
package app.calvalix.timebooklogin.core

data class LivenessResult(val faceNotFound: Boolean = false, val livenessNotPassed: Boolean = false)
