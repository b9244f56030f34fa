/*
 * Checks whether the device can reach the internet by sending a plain HTTP request to a probe URL
 * and treating a 204 reply as proof of a working connection. probeInternet makes one attempt and
 * packs the status code, server time and URL into an InternetProbeResult, turning any exception
 * into an offline result. probeInternetAny tries endpoints in order and stops at the first online
 * one. The two haveInternetConnection variants check a fixed URL and return only a Boolean, each
 * with its own success rule. Every call blocks the calling thread on network I/O.
 */
package app.calvalix.timebooklogin.common

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ConnectionChecker {

    companion object {

        fun probeInternet(
            endpoint: ProbeEndpoint,
            timeoutMs: Int = 1_500
        ): InternetProbeResult {
            val url = URL(endpoint.url)

            var conn: HttpURLConnection? = null
            return try {
                conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    instanceFollowRedirects = false  // IMPORTANT: don't treat 3xx as success
                    useCaches = false
                    setRequestProperty("User-Agent", "Android")
                    setRequestProperty("Connection", "close")
                    connectTimeout = timeoutMs
                    readTimeout = timeoutMs
                }

                conn.connect()
                val code = conn.responseCode
                // Only 204 counts, so a 200 page or an unfollowed 3xx redirect reports offline.
                val online = (code == HttpURLConnection.HTTP_NO_CONTENT) // 204

                // conn.date returns 0 when the Date header is absent, and that becomes null here.
                val serverDate = conn.date.takeIf { it > 0L } // ms since epoch

                InternetProbeResult(
                    isOnline = online,
                    responseCode = code,
                    serverDateMs = serverDate,
                    usedUrl = endpoint.url
                )
            } catch (_: Exception) {
                // Any failure, including a timeout or a failed cast to HttpURLConnection, yields
                // offline with no response code.
                InternetProbeResult(
                    isOnline = false,
                    responseCode = null,
                    serverDateMs = null,
                    usedUrl = endpoint.url
                )
            } finally {
                // Runs on both paths, and conn is still null if openConnection or the cast threw.
                conn?.disconnect()
            }
        }

        fun probeInternetAny(
            endpoints: List<ProbeEndpoint> = listOf(ProbeEndpoint.GOOGLE, ProbeEndpoint.YANDEX),
            timeoutMs: Int = 1_500
        ): InternetProbeResult {
            for (ep in endpoints) {
                val r = probeInternet(ep, timeoutMs)
                if (r.isOnline) return r
            }
            // Reached when every endpoint fails or the list is empty; usedUrl then names the first
            // endpoint, or falls back to an empty string for an empty list.
            return InternetProbeResult(
                isOnline = false,
                responseCode = null,
                serverDateMs = null,
                usedUrl = endpoints.firstOrNull()?.url ?: ""
            )
        }

        fun haveInternetConnection(): Boolean {
            return try {
                val url = try {
                    URL("https://clients3.google.com/generate_204")
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                    return false
                }
                val urlc = try {
                    url.openConnection() as HttpURLConnection
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false
                }
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                urlc.connectTimeout = 1500 // milliseconds
                urlc.connect()
                // Stricter than probeInternet, because the body must also report zero length, so a
                // 204 with a nonzero Content-Length counts as offline.
                urlc.responseCode == HttpURLConnection.HTTP_NO_CONTENT && urlc.contentLength == 0
            } catch (e: IOException) {
                false
            }
        }

        /**
         * Unlike the other checks, this also treats 200 and 403 as online.
         */
        fun haveInternetConnection2() = try {
            val url = URL("https://clients3.google.com/generate_204")
            (url.openConnection() as HttpURLConnection).run {
                setRequestProperty("Connection", "close")
                // Waits up to 3000 ms to connect, twice the connect timeout of the other checks.
                connectTimeout = 3000
                connect()
                when (responseCode) {
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_NO_CONTENT, HttpURLConnection.HTTP_FORBIDDEN -> true
                    else -> false
                }
            }
        } catch (e: Exception) {
            when (e) {
                is MalformedURLException -> "loadLink: Invalid URL ${e.message}"
                is IOException -> "loadLink: IO Exception reading data: ${e.message}"
                is SecurityException -> {
                    e.printStackTrace()
                    "loadLink: Security Exception. Needs permission? ${e.message}"
                }
                else -> "Unknown error: ${e.message}"
            }
            false
        }

    }
}
