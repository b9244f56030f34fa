// Stands in for Tempo's io.tempo.time_sources.AndroidGPSTimeSource (library not served): the time
// of a fresh GPS fix from the LocationManager, advanced by the age of the fix.
package io.tempo.time_sources

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import io.tempo.TimeSource
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AndroidGPSTimeSource(private val context: Context) : TimeSource {
    override val priority = 20

    /** Waits (on Tempo's background thread) up to a minute for a fix; throws when none comes. */
    override fun requestTime(): Long {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var fix: Location? = null
        val latch = CountDownLatch(1)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                fix = location
                latch.countDown()
            }
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        @Suppress("DEPRECATION", "MissingPermission")
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper())
        try {
            if (!latch.await(60, TimeUnit.SECONDS)) throw IllegalStateException("no GPS fix")
        } finally {
            manager.removeUpdates(listener)
        }
        val location = fix!!
        return location.time + (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000
    }
}
