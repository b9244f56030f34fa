/*
 * Sign-in outcome callbacks; onFail separates missing connectivity from other failures.
 */
package app.calvalix.timebooklogin.view.interfaces

interface ICalvalixEnterView {
    fun onFail(noInternet : Boolean, error : String? = null)
    fun onEnter()
}
