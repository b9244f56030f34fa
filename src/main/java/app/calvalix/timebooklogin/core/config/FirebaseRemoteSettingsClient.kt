package app.calvalix.timebooklogin.core.config

import app.calvalix.timebooklogin.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseRemoteSettingsClient {
    private var remoteConfig: FirebaseRemoteConfig? = FirebaseRemoteConfig.getInstance()

    init {
        val configSettings = FirebaseRemoteConfigSettings
            .Builder()
            .setMinimumFetchIntervalInSeconds(FETCH_INTERVAL)
            .build()
        remoteConfig?.setConfigSettingsAsync(configSettings)
        remoteConfig?.setDefaultsAsync(R.xml.default_settings)
    }

    fun fetchAndPropagate() {
        remoteConfig?.fetch(FETCH_INTERVAL)?.addOnCompleteListener { task ->
            // Settings are always refreshed: after a failure from defaults or the last activated
            // values, after a success once the fetched values are activated. The !! cannot fail
            // here, since the field is set once and never cleared.
            if (task.isSuccessful) {
                remoteConfig?.activate()?.addOnCompleteListener { ApplicationSettings.propagateRemoteConfig(remoteConfig!!) }
                onSuccess()
            } else {
                onFail()
                ApplicationSettings.propagateRemoteConfig(remoteConfig!!)
            }
        }
    }

    private fun onSuccess() {}

    private fun onFail() {}

    companion object {
        /**
         * 720 seconds is 12 minutes. A fetch within that interval of the last one is served from
         * cache rather than the network.
         */
        private const val FETCH_INTERVAL: Long = 720
        private const val LOG_TAG = "REMOTE_INTEGRATION"
    }
}
