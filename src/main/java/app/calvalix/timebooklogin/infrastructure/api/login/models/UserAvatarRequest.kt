/*
 * Pairs an employee uuid with an encoded photo under the same JSON keys MarkRequest uses; both
 * constructor parameters default to null.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserAvatarRequest(
    @SerializedName("employee_uuid")
    @Expose
    var employee_uuid: String? = null,
    @SerializedName("photo_content_encoded")
    @Expose
    var photo: String? = null
)
