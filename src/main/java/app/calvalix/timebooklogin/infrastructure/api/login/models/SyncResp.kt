/*
 * Maps a sync response from JSON: added items with their count, removed items as strings with
 * their count, timing values as integers, and the flags and strings that control sync and
 * recognition. Every field starts null, so a key missing from the JSON leaves it null and callers
 * must check it before use. The count fields are read separately, and nothing here checks them
 * against the list sizes.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SyncResp {
    @SerializedName("accept_all_employees")
    @Expose
    var acceptAllEmployees: Boolean? = null

    @SerializedName("added_items")
    @Expose
    var addedItems: List<AddedItem>? = null

    @SerializedName("added_items_count")
    @Expose
    var addedItemsCount: Int? = null

    @SerializedName("next_sync_at")
    @Expose
    var nextSyncAt: Int? = null

    @SerializedName("recognition_type")
    @Expose
    var recognitionType: String? = null

    @SerializedName("removed_items")
    @Expose
    var removedItems: List<String>? = null

    @SerializedName("removed_items_count")
    @Expose
    var removedItemsCount: Int? = null

    @SerializedName("send_photo")
    @Expose
    var sendPhoto: Boolean? = null

    @SerializedName("server_unixtime")
    @Expose
    var serverUnixtime: Int? = null

    @SerializedName("sync_employees")
    @Expose
    var syncEmployees: Boolean? = null

    @SerializedName("sync_ident")
    @Expose
    var syncIdent: String? = null

    @SerializedName("sync_type")
    @Expose
    var syncType: String? = null

    @SerializedName("client_timezone")
    @Expose
    var timezone: String? = null
}
