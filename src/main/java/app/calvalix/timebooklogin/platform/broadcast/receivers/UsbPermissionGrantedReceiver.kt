/*
 * Handles the answer to a USB permission request: a grant is only logged, while a denial asks the
 * USB client for permission again.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient
import app.calvalix.timebooklogin.log
import javax.inject.Inject

class UsbPermissionGrantedReceiver : BroadcastReceiver() {
  @Inject lateinit var usbClient: UsbClient

  /**
   * Receivers have no onCreate, so injection runs in the constructor, before any onReceive.
   */
  init {
    ApplicationMain.appComponent()?.inject(this)
  }

  override fun onReceive(
    context: Context, intent: Intent
  ) {
    val action = intent.action
    // Other actions are ignored; a null action fails the match.
    if (ACTION_USB_PERMISSION == action) {
      synchronized(this) {
        log.d(TAG, "ACTION_USB_PERMISSION")
        // A missing extra counts as denied and triggers another request.
        if (intent.getBooleanExtra(
            UsbManager.EXTRA_PERMISSION_GRANTED, false
          )
        ) {
          log.d(
            TAG, "ACTION_USB_PERMISSION GRANTED"
          )
        } else {
          usbClient.requestPermission(context)
        }
      }
    }
  }

  companion object {
    private const val TAG = "USB_INTEGRATION"
    val ACTION_USB_PERMISSION = "com.calvalix.timebooklogin.USB_PERMISSION"
  }
}
