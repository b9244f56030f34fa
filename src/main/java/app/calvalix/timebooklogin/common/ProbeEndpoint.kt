/*
 * Probe URLs for ConnectionChecker, which counts a 204 reply as online.
 */
package app.calvalix.timebooklogin.common

enum class ProbeEndpoint(val url: String) {
    GOOGLE("https://clients3.google.com/generate_204"),
    YANDEX("https://api.browser.yandex.ru/generate_204")
}
