/*
 * Account screen contract; as a LifecycleOwner it can host lifecycle-aware observers.
 */
package app.calvalix.timebooklogin.view.interfaces

import androidx.lifecycle.LifecycleOwner

interface ICalvalixAccountView: LifecycleOwner {
    fun close()
    fun onLoguot()
}
