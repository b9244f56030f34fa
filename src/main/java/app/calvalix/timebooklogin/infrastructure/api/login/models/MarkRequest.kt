/*
 * Carries one tracking mark for the server: employee uuid, an encoded photo, the track time as a
 * number, geo data and the track type. All fields are nullable and stay unset until assigned.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MarkRequest {
    @SerializedName("employee_uuid")
    @Expose
    var employeeUuid: String? = null

    @SerializedName("photo_content_encoded")
    @Expose
    var photo: String? = null

    @SerializedName("track_time")
    @Expose
    var datetime: Long? = null

    @SerializedName("geo_data")
    @Expose
    var gpsData: GpsData? = null

    @SerializedName("track_type")
    @Expose
    var direction: String? = null
}
