/*
 * A named speciality object read by Gson; only the JSON field "name" is mapped.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Speciality {
    @SerializedName("name")
    @Expose
    var name: String? = null
}
