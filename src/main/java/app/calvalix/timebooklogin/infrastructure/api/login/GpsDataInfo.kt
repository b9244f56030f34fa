/*
 * The nested geo_data object of the sync body. The client fills only latitude, longitude and hdop,
 * the last taken from the location's accuracy, so the other fields stay null and are left out of
 * the JSON.
 */
package app.calvalix.timebooklogin.infrastructure.api.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GpsDataInfo {

    @SerializedName("latitude")
    @Expose
    var latitude: Float? = null

    @SerializedName("longitude")
    @Expose
    var longitude: Float? = null

    @SerializedName("elevation")
    @Expose
    var elevation: Float? = null

    @SerializedName("direction")
    @Expose
    var direction: Float? = null

    @SerializedName("satelite_qty")
    @Expose
    var sateliteQty: Int? = null

    @SerializedName("pdop")
    @Expose
    var pdop: Float? = null

    @SerializedName("hdop")
    @Expose
    var hdop: Float? = null

    @SerializedName("vdop")
    @Expose
    var vdop: Float? = null

}
