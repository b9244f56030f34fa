/*
 * Declares a base screen, built on BaseFragment, that gets an IViewNavigator and a LocationManager
 * injected in onCreate. On each onResume it checks location availability in a coroutine on the
 * shared work scope. The annotation above the class lets data-binding layouts set app:srcCompat on
 * an ImageView through setImageDrawable. Subclasses get a helper that hides the soft keyboard.
 */
package app.calvalix.timebooklogin.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.databinding.BindingMethod
import androidx.databinding.BindingMethods
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator
import javax.inject.Inject
import kotlinx.coroutines.launch

@BindingMethods(
    value = [BindingMethod(
        type = ImageView::class,
        attribute = "app:srcCompat",
        method = "setImageDrawable"
    )]
)
abstract class BaseActivity : BaseFragment() {

    companion object {
        const val LOCK_ACTIVITY_KEY = "pl.snowdog.kiosk.MainActivity"
    }

    @Inject
    lateinit var viewNavigator: IViewNavigator

    @Inject
    lateinit var locationManager: LocationManager

    var triedToRequestLocation: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and before onResume reads locationManager. If
        // appComponent() returns null, the safe call skips injection and the lateinit fields stay
        // unset, so touching them later throws UninitializedPropertyAccessException.
        ApplicationMain.appComponent()?.inject(this)
    }

    fun exit() {

    }

    protected fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view's window token tells the input method which window's keyboard to close. Passing
        // 0 means no extra hide flags.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()

        // The flag only goes from false to true and is never cleared here, so it is set at most
        // once per instance.
        CommonWorkCoroutineScope.instance().launch {
            if (!locationManager.isAvailable() && !triedToRequestLocation){
                triedToRequestLocation = true
            }
        }
    }
}
