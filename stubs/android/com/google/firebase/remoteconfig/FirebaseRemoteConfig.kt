// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config not served):
// the in-app defaults come from the XML resource (<defaultsMap><entry><key/><value/></entry>...);
// a fetch fails, as there is no Firebase server here, so the defaults stay in force.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    /** The fetch interval has no effect here, since no fetch gets through. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /** Reads the defaults from the app's XML resource [resourceId]. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        val read = HashMap<String, String>()
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry") {
                            key?.let { read[it] = value ?: "" }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        synchronized(defaults) {
            defaults.clear()
            defaults.putAll(read)
        }
        // Returns a task that is already complete, so the defaults can be read as soon as this
        // call returns, unlike the library, which writes them in the background.
        return Tasks.forResult(null)
    }

    /** Fails: no Firebase Remote Config server can be reached from here. */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> =
        Tasks.forException(IOException("Remote Config fetch failed: no Firebase server here"))

    /** Nothing was fetched, so there is nothing to activate. */
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = value(key) ?: ""

    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = value(key)?.trim()?.toDoubleOrNull() ?: 0.0

    fun getBoolean(key: String): Boolean = value(key)?.trim()?.lowercase() in TRUE_VALUES

    private fun value(key: String): String? = synchronized(defaults) { defaults[key] }

    companion object {
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
