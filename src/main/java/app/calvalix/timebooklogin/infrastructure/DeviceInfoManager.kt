/*
 * Reads device state through Android system services for reporting: network transport, whether a
 * given home launcher package is installed or default, battery level and charging, identifiers,
 * build strings, RAM and free internal storage. Each method queries the system on every call and
 * keeps no state beyond the context. Several catch exceptions, log them and fall back to an empty
 * string, null or zero.
 */
package app.calvalix.timebooklogin.infrastructure

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.log

import java.io.File

class DeviceInfoManager(private val context: Context){

    enum class NetKind { WIFI, CELLULAR, ETHERNET, BLUETOOTH, VPN, NONE, UNKNOWN }

    fun startBatteryListening(){}

    fun stopBatteryListening(){}

    /**
     * Transports are tested in a fixed order and the first match wins, so a network reporting both
     * Wi-Fi and VPN is classed as WIFI; no active network or no capabilities gives NONE.
     */
    fun currentNetKind(): NetKind {
        val cm = context.getSystemService(android.net.ConnectivityManager::class.java)
        val net = cm.activeNetwork ?: return NetKind.NONE
        val caps = cm.getNetworkCapabilities(net) ?: return NetKind.NONE
        return when {
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> NetKind.WIFI
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> NetKind.CELLULAR
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> NetKind.ETHERNET
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH) -> NetKind.BLUETOOTH
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN) -> NetKind.VPN
            else -> NetKind.UNKNOWN
        }
    }

    /**
     * True only when the active network is cellular; no SIM state is read. Below API 23 it always
     * returns false.
     */
    fun isSim(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            currentNetKind() == NetKind.CELLULAR
        } else {
            false
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     */
    fun isHomePackageInstalled(): Boolean {
        val targetPackage = "com.calvalix.timebookhome"

        return try {
            context.packageManager.getPackageInfo(targetPackage, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Resolves which activity would handle a HOME intent; returns null when nothing resolves or on
     * any exception.
     */
    private fun currentHomePackage(): String? = try {
        val pm = context.packageManager
        val home = android.content.Intent(android.content.Intent.ACTION_MAIN)
            .addCategory(android.content.Intent.CATEGORY_HOME)
        val ri = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        ri?.activityInfo?.packageName
    } catch (_: Exception) { null }

    fun isLauncherDefault(): Boolean = currentHomePackage() == "com.calvalix.timebookhome"

    /**
     * A HOME intent resolving to package android is taken to mean no default launcher is chosen,
     * since the system chooser would handle it.
     */
    fun isHomeDefaultMissing(): Boolean = currentHomePackage() == "android"

    /**
     * The capacity property is a percent, so 85 becomes 0.85.
     */
    fun getBattaryLevel():Float{
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)/100f
    }

    fun isCharging():Boolean{
      // Registering a null receiver only returns the last sticky battery broadcast; nothing stays
      // registered.
      val batteryStatus: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A missing intent or extra gives -1, which matches neither status below, so the result is
        // false.
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        // Returns ANDROID_ID, or an empty string when the setting is null. Only if reading throws
        // does it fall back: a non-empty stored id from Supabase.myDeviceIdIfHave, otherwise
        // Supabase.myDeviceId when WRITE_EXTERNAL_STORAGE is granted, else an empty string.
        try {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }
        catch (e:Exception){
            log.e("DeviceInfoManager",e)
            var deviceID = Supabase.myDeviceIdIfHave()
            if(!deviceID.isNullOrEmpty()){
                return deviceID
            }else if (ContextCompat.checkSelfPermission(
                    ApplicationMain.applicationContext()!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED){
                return Supabase.myDeviceId()
            }
        }
        return ""
    }

    /**
     * Returns the MAC from the current Wi-Fi connection info, or an empty string when it is null
     * or the lookup throws.
     */
    fun getWifiMacAdress(): String{
        try {
            val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = manager.connectionInfo
            val address = info.macAddress
            return address ?: ""
        }
        catch (e:Exception){
            log.e("DeviceInfoManager",e)
        }
        return ""
    }

    @SuppressLint("MissingPermission")
    fun getImei(): String?{
        try{
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return telephonyManager.deviceId
        }
        catch (e:Exception){
            log.e("DeviceInfoManager",e)
        }
        return null
    }

    /**
     * Joins Build fields with single spaces and appends a fixed version label; if building the
     * string throws, the empty string is returned.
     */
    fun getHardwareInfo():String{
        var hardwareInfo = ""
        try{
            hardwareInfo = Build.DEVICE +
                    " " + Build.DISPLAY +
                    " " + Build.HOST +
                    " " + Build.ID +
                    " " + Build.MANUFACTURER +
                    " " + Build.MODEL +
                    " " + Build.PRODUCT +
                    " " + Build.TAGS +
                    " " + Build.TYPE +
                    " " + Build.BOARD +
                    " " + Build.BRAND +
                    " " + Build.USER +
                    " Version name: 2.5.0 Version code: 115"
        }
        catch (e:Exception){
            log.e("DeviceInfoManager",e)
        }
        return hardwareInfo
    }


    /**
     * Divides level by scale from the sticky battery broadcast, for example level 50 and scale 100
     * give 0.5; the catch covers a failing registerReceiver call and leaves the result at 0.
     */
    fun getBatteryPercentage(): Float {
        var batteryPercentage = 0.0f
        try{
            var iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

            var batteryStatus = context.registerReceiver(null,iFilter)

            var batteryLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL,-1)?:-1
            var batteryScale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE,-1)?:-1

            batteryPercentage = batteryLevel/batteryScale.toFloat()
        }
        catch (e:Exception){
            log.e("DeviceInfoManager",e)
        }
        return batteryPercentage
    }

    fun getApiLevel(): String{
        return Build.VERSION.SDK_INT.toString()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun getRAMOverall(): Long{
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        val totalMemory = memInfo.totalMem
        return (totalMemory/1024)/1024
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun getRAMFree(): Long{
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        val availableMemory = memInfo.availMem
        return (availableMemory/1024)/1024
    }

    /**
     * Free space on the data partition available to apps is available blocks times block size,
     * passed to formatSize.
     */
    fun getAvailableInternalMemorySize(): String? {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return formatSize(availableBlocks * blockSize)
    }

    /**
     * Divides by 1024 at most twice with truncation, so MB is the largest unit, then groups digits
     * by three. Example: 5368709120 bytes becomes 5242880 KB, then 5120 MB, giving "5,120MB"; 500
     * stays "500" with no suffix.
     */
    fun formatSize(size: Long): String? {
        var size = size
        var suffix: String? = null
        if (size >= 1024) {
            suffix = "KB"
            size /= 1024
            if (size >= 1024) {
                suffix = "MB"
                size /= 1024
            }
        }
        val resultBuffer = StringBuilder(java.lang.Long.toString(size))
        // Offsets count from the end so groups form right to left; each insert lies after every
        // offset still to be used, so those stay valid.
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }
        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }



}
