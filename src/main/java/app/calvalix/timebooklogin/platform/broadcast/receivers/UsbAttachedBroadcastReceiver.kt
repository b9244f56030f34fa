/*
 * Turns each received USB broadcast into a DeviceStatusChanged event on the default EventBus,
 * passing whether a device was attached.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.calvalix.timebooklogin.infrastructure.events.usb.DeviceStatusChanged
import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Receiver для пересылки события, произошедшего при подключении USB-устройства
 */
class UsbAttachedBroadcastReceiver : BroadcastReceiver() {
    @Inject lateinit var usbClient: UsbClient
    override fun onReceive(context: Context, intent: Intent) {
        // Only ACTION_USB_DEVICE_ATTACHED yields true; any other action delivered here, such as a
        // detach, or a null action yields false.
        EventBus.getDefault().post(
            DeviceStatusChanged(
                (intent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED)
            )
        )
    }
}
