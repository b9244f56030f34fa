package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The employee's name: the sync reply gives full_name, the search reply the separate parts.
 */
class NaturalPerson {
    /**
     * Any part the reply omits stays null, so readers must cope with either form of the name.
     */
    @SerializedName("full_name")
    @Expose
    var fullName: String? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("second_name")
    @Expose
    var secondName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null
}
