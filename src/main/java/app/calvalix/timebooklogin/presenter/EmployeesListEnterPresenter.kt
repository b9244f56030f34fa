/*
 * Checks the credentials for entering the employees list. login and password are bindable fields,
 * and onEnterClick posts to onEnterSuccess whether both match the employees manager values in
 * ApplicationSettings. progressVisible is exposed for binding but never changed here.
 */
package app.calvalix.timebooklogin.presenter

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData

import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.core.config.ApplicationSettings

class EmployeesListEnterPresenter : BaseObservable() {

    @get:Bindable
    var progressVisible: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.progressVisible)
        }

    val onEnterSuccess: MutableLiveData<Boolean> = MutableLiveData()

    @get:Bindable
    var login: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.login)
        }
    @get:Bindable
    var password: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.password)
        }

    fun onResume() {
        // Trimming happens only on resume, so anything typed afterwards is compared untrimmed.
        login = login.trim()
        password = password.trim()
    }

    fun onEnterClick() {
        onEnterSuccess.postValue(
                login == ApplicationSettings.employeesManagerLogin
                && password == ApplicationSettings.employeesManagerPassword)
    }
}
