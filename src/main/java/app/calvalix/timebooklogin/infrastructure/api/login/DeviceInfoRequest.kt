/*
 * Carries the JSON body that login and sync post to tablet-api/sync: the tablet's model, OS,
 * battery, network, position and sync paging state. The client's Gson writes only fields marked
 * with Expose, and it leaves out every field that is still null.
 */
package app.calvalix.timebooklogin.infrastructure.api.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceInfoRequest {

    @SerializedName("tablet_model")
    @Expose
    var model: String? = null

    @SerializedName("serial_number")
    @Expose
    var serialNumber: String? = null

    @SerializedName("os_name")
    @Expose
    var osName: String? = null

    @SerializedName("app_version")
    @Expose
    var appVersion: String? = null

    @SerializedName("wifi_rssi")
    @Expose
    var wifiRssi: Float? = null

    @SerializedName("wifi_ssid")
    @Expose
    var wifiSsid: String? = null

    @SerializedName("mobile_rssi")
    @Expose
    var mobileRssi: Float? = null

    @SerializedName("mobile_operator")
    @Expose
    var mobileOperator: String? = null

    @SerializedName("charge_level")
    @Expose
    var batteryLevel: Double? = null

    @SerializedName("is_charging")
    @Expose
    var isCharging: Boolean? = null

    @SerializedName("sync_ident")
    @Expose
    var syncIdent: String? = null

    @SerializedName("page")
    @Expose
    var page: Int? = null

    /**
     * Set only when a last known location exists; otherwise the geo_data key is absent from the
     * body.
     */
    @SerializedName("geo_data")
    @Expose
    var gpsData: GpsDataInfo? = null

    @SerializedName("sync_type")
    @Expose
    var syncType: String? = null

    /**
     * Holds seconds, not milliseconds; the client leaves it null when the stored last-sync time
     * divided by 1000 is 0.
     */
    @SerializedName("prev_sync_time")
    @Expose
    var prevSyncTime: Int? = null
}
