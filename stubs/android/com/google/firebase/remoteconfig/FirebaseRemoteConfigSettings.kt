// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Remote Config not served).
package com.google.firebase.remoteconfig

/**
 * A negative interval is kept here, where Firebase throws.
 */
class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var minimumFetchIntervalInSeconds = 12 * 3600L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder {
            minimumFetchIntervalInSeconds = seconds
            return this
        }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
