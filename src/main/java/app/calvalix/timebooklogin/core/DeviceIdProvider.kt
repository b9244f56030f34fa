/*
 * Derives a device identifier by hashing the telephony device ID, SIM serial and Android ID into a
 * UUID string.
 */
package app.calvalix.timebooklogin.core

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import app.calvalix.timebooklogin.ApplicationMain
import java.util.UUID

class DeviceIdProvider {
    companion object {
        fun getDeviceId(): String {
            // Throws when no application context is available.
            val appCtx = ApplicationMain.applicationContext() ?: throw NullPointerException()
            val tm = appCtx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            var tmDevice = ""
            try {
                // A null result becomes the text null; a SecurityException leaves the string
                // empty.
                tmDevice = "" + tm.getDeviceId()
            } catch (ignored: SecurityException) {
            }

            var tmSerial = ""
            try {
                tmSerial = "" + tm.getSimSerialNumber()
            } catch (ignored: SecurityException) {
            }

            var androidId = ""
            try {
                androidId = "" + Settings.Secure.getString(appCtx.getContentResolver(), Settings.Secure.ANDROID_ID)
            } catch (ignored: Exception) {
            }
            // Android ID hash forms the high 64 bits; device ID hash shifted 32 left, ORed with
            // serial hash, forms the low 64.
            val deviceUuid =
                UUID(androidId.hashCode().toLong(), tmDevice.hashCode().toLong() shl 32 or tmSerial.hashCode().toLong())
            return deviceUuid.toString()
        }
    }


}
