/*
 * Wraps runtime permission requests for an Activity. A request is sent only when the system asks
 * for no rationale. The returned RequestResult tells the caller whether to explain first and then
 * call showRequestDialog itself.
 */
package com.calvalix.componentslibrary.permissions

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Class for request permissions:
 *          from an Activity call [requestPermission]
 *          with result call [onRequestPermissionsResult]
 *          and also catch raw result for calback [ON_PERMISSION_RESULT]
 */

object PermissionHelper {
    /**
     * Request code passed to requestPermissions, so the Activity's result callback can match on
     * it.
     */
    val ON_PERMISSION_RESULT = 657

    /** Requests permission.*/
    fun requestPermission(context: Activity, permission: String): RequestResult {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            showRequestDialog(context, permission)
            return RequestResult.Usual
        }
        return RequestResult.RationalNeeded
    }

    fun showRequestDialog(context: Activity, permission: String) {
        ActivityCompat.requestPermissions(
            context, arrayOf(permission), ON_PERMISSION_RESULT
        )
    }

    fun isGranted(context: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context, permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    enum class RequestResult { RationalNeeded, Usual }
}
