/*
 * Screen started by a manifest intent whose creation only pulls its dependencies, including the
 * USB client, from the application component.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers

import android.os.Bundle
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient
import app.calvalix.timebooklogin.view.BaseActivity
import javax.inject.Inject

/**
 * Activity с интентом для запуска в Manifest
 */
class AttachUsbReceiverActivity: BaseActivity() {
    @Inject lateinit var usbClient: UsbClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped when the component is null, leaving usbClient unset.
        ApplicationMain.appComponent()?.inject(this)
    }
}
