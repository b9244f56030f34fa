package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of embedding-search: one Item per face descriptor, in the order given.
 */
class GSearchReq(descs: List<FloatArray>) {
    /**
     * One Item per descriptor; an empty list sends an empty items array.
     */
    @SerializedName("items")
    @Expose
    var items: List<Item> = descs.map { Item(it) }
}
