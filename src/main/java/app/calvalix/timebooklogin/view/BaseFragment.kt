/*
 * Gives fragments a UI-thread runner that drops the action when the fragment is null or detached.
 */
package app.calvalix.timebooklogin.view

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Inside this extension, isAdded and activity refer to the receiver fragment. A null activity
     * also skips the action.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        if (this == null) return
        if (!isAdded) return // Fragment not attached to an Activity
        activity?.runOnUiThread {
            action()
        }
    }

}
