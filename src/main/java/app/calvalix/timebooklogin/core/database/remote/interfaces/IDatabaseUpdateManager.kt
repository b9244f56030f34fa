/*
 * Declares the contract for clearing or refreshing the local and temporary databases and for
 * submitting or removing marks, plus observable progress text, progress value and sync-state
 * flags.
 */
package app.calvalix.timebooklogin.core.database.remote.interfaces

import androidx.lifecycle.MutableLiveData

interface IDatabaseUpdateManager {

    fun removeLocalDataBase()

    fun updateLocalDataBase(removeOld:Boolean = false)

    fun removeLocalTempDataBase()

    fun submitExistedMarks()

    fun removeMarks()

    val progressInfo: MutableLiveData<String>

    val progress: MutableLiveData<Int>

    val syncInProgress: MutableLiveData<Boolean>

    var currenlySyncing: Boolean

    var currentlyAddingPeople: MutableLiveData<Boolean>

    var sendingMarks: Boolean

}
