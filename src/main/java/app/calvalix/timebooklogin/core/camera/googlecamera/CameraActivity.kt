package app.calvalix.timebooklogin.core.camera.googlecamera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import app.calvalix.timebooklogin.view.BaseActivity
import javax.inject.Inject

/**
 * The extended-search identification screen that ViewNavigator opens when extended search is on.
 * Extended search is switched off, so this only holds that place: an empty screen; back leaves it.
 */
class CameraActivity : BaseActivity() {

    companion object {
        /**
         * Arguments are set only when given.
         */
        fun newInstance(args: Bundle? = null): CameraActivity {
            val fragment = CameraActivity()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    @Inject
    lateinit var markRepository: IMarkRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If appComponent() is null nothing is injected, and reading markRepository then throws
        // UninitializedPropertyAccessException.
        ApplicationMain.appComponent()?.inject(this)
    }

    /**
     * attachToRoot is false because the caller adds the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_camera, container, false)
    }
}
