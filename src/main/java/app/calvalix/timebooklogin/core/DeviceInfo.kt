/*
 * Holds one device record as nullable fields and converts it to and from a string-keyed map. toMap
 * writes only non-null fields, in a fixed order, and the companion's fromMap reads each key back
 * through a conversion helper.
 */
package app.calvalix.timebooklogin.core

import app.calvalix.timebooklogin.toIntOrNull
import app.calvalix.timebooklogin.toMapOrNull
import app.calvalix.timebooklogin.toStringOrNull

class DeviceInfo(
        val id: Int? = null,
        val created_at: String? = null,
        val name: String? = null,
        val info: String? = null,
        val device_id: String? = null,
        val apk_version: Int? = null,
        val last_active: String? = null,
        val settings: Map<String, Any?>? = null,
        val device_data: Map<String, Any?>? = null
) {

    /**
     * Keys match the property names. A null property leaves its key out instead of storing a null
     * value, because the map's value type is non-null.
     */
    fun toMap(): LinkedHashMap<String, Any> {
        val res = LinkedHashMap<String, Any>()
        if (id != null) res["id"] = id
        if (created_at != null) res["created_at"] = created_at
        if (name != null) res["name"] = name
        if (info != null) res["info"] = info
        if (device_id != null) res["device_id"] = device_id
        if (apk_version != null) res["apk_version"] = apk_version
        if (last_active != null) res["last_active"] = last_active
        if (settings != null) res["settings"] = settings
        if (device_data != null) res["device_data"] = device_data
        return res
    }

    companion object {
        /**
         * Each key is looked up and handed to its conversion helper. The two nested maps are then
         * cast to maps with nullable values.
         */
        fun fromMap(map: LinkedHashMap<String, Any>): DeviceInfo {
            return DeviceInfo(
                    id = map["id"].toIntOrNull(),
                    created_at = map["created_at"].toStringOrNull(),
                    name = map["name"].toStringOrNull(),
                    info = map["info"].toStringOrNull(),
                    device_id = map["device_id"].toStringOrNull(),
                    apk_version = map["apk_version"].toIntOrNull(),
                    last_active = map["last_active"].toStringOrNull(),
                    settings = map["settings"].toMapOrNull() as Map<String, Any?>?,
                    device_data = map["device_data"].toMapOrNull() as Map<String, Any?>?
            )
        }
    }
}
