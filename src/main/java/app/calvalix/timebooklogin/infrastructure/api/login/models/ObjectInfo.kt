package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The site an employee is attached to; only its address is read.
 */
class ObjectInfo {
    /**
     * Null when the reply carries no full_address.
     */
    @SerializedName("full_address")
    @Expose
    var fullAddress: String? = null
}
