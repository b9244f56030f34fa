package app.calvalix.timebooklogin.infrastructure.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Looper
import androidx.core.content.ContextCompat
import app.calvalix.timebooklogin.log

/**
 * Keeps the tablet's latest known position for marks and device reports. Between start and stop
 * it listens to the GPS and network providers; lastLocation is null until any fix is known.
 */
class LocationManager(context: Context) {
    /**
     * The application context, so this object does not keep an activity alive.
     */
    private val mContext = context.applicationContext
    private val mManager =
        mContext.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager

    @Volatile
    var lastLocation: Location? = null
        private set

    /**
     * Runs on the main looper that start passes to requestLocationUpdates.
     */
    private val mListener = LocationListener { location -> lastLocation = location }

    /**
     * True when location may be read and at least one of the two providers is switched on.
     */
    fun isAvailable(): Boolean {
        // Without permission the providers are not queried at all.
        if (!hasPermission()) return false
        return PROVIDERS.any { isProviderEnabled(it) }
    }

    /**
     * Takes the newest last-known fix at once, then listens for updates. Without the location
     * permission nothing happens.
     */
    @SuppressLint("MissingPermission")
    fun start() {
        if (!hasPermission()) {
            log.d(LOG_TAG, "no location permission")
            return
        }
        for (provider in PROVIDERS) {
            if (!isProviderEnabled(provider)) continue
            try {
                val known = mManager.getLastKnownLocation(provider)
                // Keeps the newest last-known fix across both providers, e.g. a GPS fix with time
                // 5000 replaces a network one with 4000.
                if (known != null && (lastLocation == null || known.time > lastLocation!!.time)) {
                    lastLocation = known
                }
                // Asks for at most one update per 60 s and none for moves under 10 m.
                mManager.requestLocationUpdates(
                    provider, MIN_TIME_MS, MIN_DISTANCE_M, mListener, Looper.getMainLooper()
                )
            } catch (e: Exception) {
                log.e(LOG_TAG, e)
            }
        }
    }

    fun stop() {
        try {
            // Any error is logged and swallowed, so stop never throws.
            mManager.removeUpdates(mListener)
        } catch (e: Exception) {
            log.e(LOG_TAG, e)
        }
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * A provider that throws when queried counts as switched off.
     */
    private fun isProviderEnabled(provider: String): Boolean = try {
        mManager.isProviderEnabled(provider)
    } catch (e: Exception) {
        false
    }

    companion object {
        private const val LOG_TAG = "LOCATION"
        private val PROVIDERS = listOf(
            android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER
        )
        private const val MIN_TIME_MS = 60_000L
        private const val MIN_DISTANCE_M = 10f
    }
}
