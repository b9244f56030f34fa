/*
 * Wraps a float array as a list of doubles serialized under the "embedding" key, widening each
 * value.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Item(items: FloatArray) {
    @SerializedName("embedding")
    @Expose
    var items: List<Double> = items.map {
        it.toDouble()
    }
}
