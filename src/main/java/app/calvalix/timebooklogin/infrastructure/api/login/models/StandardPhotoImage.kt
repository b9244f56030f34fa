package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The employee's reference photo; uri is where the tablet downloads it from.
 */
class StandardPhotoImage {
    /**
     * Null when the reply carries no uri.
     */
    @SerializedName("uri")
    @Expose
    var uri: String? = null
}
