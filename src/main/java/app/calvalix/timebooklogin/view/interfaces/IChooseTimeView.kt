/*
 * Navigation, messaging and log-sending callbacks for a time-check choice screen; being a
 * LifecycleOwner, it can host lifecycle-aware observers.
 */
package app.calvalix.timebooklogin.view.interfaces

import androidx.lifecycle.LifecycleOwner

interface IChooseTimeView : LifecycleOwner{
    fun navigateToAdminView()

    fun navigateToEndTimeCheckView()

    fun navigateToStartTimeCheckView()

    fun navigateEmployeesListView()

    fun showMessage(message: String)

    fun sendLogs()

    fun skipToStartTimeCheckView()

    fun skipToEndTimeCheckView()

    fun navigateToHelpView()
}
