package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Location of a mark, sent under "geo_data" in MarkRequest; the keys are the ones GpsDataInfo uses.
 */
class GpsData {
    @SerializedName("latitude")
    @Expose
    var latitude: Float? = null

    @SerializedName("longitude")
    @Expose
    var longitude: Float? = null

    @SerializedName("elevation")
    @Expose
    var elevation: Float? = null
}
