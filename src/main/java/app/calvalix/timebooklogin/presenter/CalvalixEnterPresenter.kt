/*
 * Drives the login form, with login and password bound to input fields and progressVisible
 * covering the request. onEnterClick sends the credentials on a new thread and handles the reply
 * on the main thread. On success it stores the credentials and login time and tells the view; on
 * failure it turns the error text into a reason for the view. onDestroy cancels the job, closes
 * the presenter's single-thread dispatcher and drops the view, so replies that arrive later reach
 * no view.
 */
package app.calvalix.timebooklogin.presenter

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.view.interfaces.ICalvalixEnterView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.newSingleThreadContext

class CalvalixEnterPresenter(timeEnterView: ICalvalixEnterView, private val serverApiClient: IServerApiClient) : BaseObservable(), CoroutineScope {
    /**
     * This dispatcher owns a dedicated thread that stays alive until onDestroy closes it.
     */
    override val coroutineContext: ExecutorCoroutineDispatcher = newSingleThreadContext("CalvalixEnter")

    fun onResume() {
        // Reassigning through the setters makes bound fields redisplay the trimmed text.
        login = login.trim()
        password = password.trim()
    }

    fun onDestroy() {
        mScopeJob.cancel()
        coroutineContext.close()
        mTimeEnterView = null
    }

    fun onEnterClick() {
        progressVisible = true

        serverApiClient.login(login, password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success@{ response ->
                            if (response.isSuccessful) {
                                // Stored only after the server accepts, and before onEnter, so the
                                // view sees the saved values.
                                ApplicationSettings.calvalixAccountLogin = login
                                ApplicationSettings.calvalixAccountPassword = password
                                ApplicationSettings.loginStart = TimeProvider.getUnixTimestampFull()
                                mTimeEnterView?.onEnter()

                                Supabase.forceStart()
                            } else {

                                // The error body is read once into a string; a missing body leaves
                                // error null, which falls to the generic failure.
                                val body = response.errorBody()
                                val error = body?.string()

                                // The "used" text is checked first; a body containing "is used on
                                // another device" gives onFail(false, "used"), where false means
                                // the network was reachable.
                                if (error?.contains("is used on another device") == true) {
                                    mTimeEnterView?.onFail(false, "used")
                                } else if(error?.contains("is disabled") == true){
                                    mTimeEnterView?.onFail(false, "disabled")
                                } else {

                                    mTimeEnterView?.onFail(false)
                                }
                            }

                            // Hidden on both the success and the rejected path.
                            progressVisible = false
                        },
                        fail@{
                            // For example, a failure whose message begins "Unable to resolve host"
                            // gives true, while a null message gives false.
                            val noInternet = it.message?.contains("Unable to resolve host") ?: false

                            mTimeEnterView?.onFail(noInternet)

                            // Also cleared on the error path, so the indicator never stays on
                            // after a failure.
                            progressVisible = false
                        })
    }


    private val mScopeJob = Job()

    /**
     * A nullable copy of the constructor view, so onDestroy can drop it and callbacks use safe
     * calls.
     */
    private var mTimeEnterView : ICalvalixEnterView? = timeEnterView

    @Bindable
    var progressVisible: Boolean = false
        set(value) {
            // Each assignment notifies binding of the change to show or hide progress.
            field = value
            notifyPropertyChanged(BR.progressVisible)
        }

    @Bindable
    var login: String = ""
        set(value) {
            // Notifies binding on every write, including the trimmed reassignment in onResume.
            field = value
            notifyPropertyChanged(BR.login)
        }

    @Bindable
    var password: String = ""
        set(value) {
            // Every write notifies binding, including the trim in onResume.
            field = value
            notifyPropertyChanged(BR.password)
        }
}
