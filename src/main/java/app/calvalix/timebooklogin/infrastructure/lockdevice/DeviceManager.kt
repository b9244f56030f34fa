/*
 * Forwards user detections from the event bus to the attached lock or turnstile clients, and beeps
 * when a door opening is reported as successful. The constructor subscribes to the default
 * EventBus, so events arrive as soon as the instance exists. The configured device type picks the
 * action: a lock gets an open-with-timeout command, while a turnstile gets the user's card number.
 * Only clients that report themselves connected are sent anything. initDeviceSession asks every
 * client to connect if needed.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice

import android.content.Context
import android.media.MediaPlayer
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.UsbDeviceType
import app.calvalix.timebooklogin.infrastructure.events.DoorWasOpenedEvent
import app.calvalix.timebooklogin.infrastructure.events.UserDetectedEvent
import app.calvalix.timebooklogin.log
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceManager(private val deviceClients: List<DeviceClientBase>,
                    private val context: Context) {

    private var player: MediaPlayer
    init {
        EventBus.getDefault().register(this)
        player = MediaPlayer()
    }

    /**
     * Runs on an EventBus background thread, so device writes do not block the poster. An
     * exception is logged, and clients after the failing one get nothing for this event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onUserDetectedEvent(userDetectedEvent: UserDetectedEvent) {
        try {
            if (ApplicationSettings.usbDeviceType == UsbDeviceType.LOCK_DEVICE_TYPE){
                openDoorWithTimeOutSignalToAllDevices()
                return
            }

            if (ApplicationSettings.usbDeviceType == UsbDeviceType.TURNSTILE_DEVICE_TYPE) {
                // A user without a card number maps to -1 and nothing is sent. A stored card
                // number of -1 is skipped the same way.
                val cardNumber = (userDetectedEvent.user.cardNumber ?: -1)
                if (cardNumber != -1) {
                    sendUserIdAllDevices(cardNumber)
                }
            } else if (ApplicationSettings.usbDeviceType == UsbDeviceType.TURNSTILE_DEVICE_TYPE_WITHOUT_CALLBACKS) {
                val cardNumber = (userDetectedEvent.user.cardNumber ?: -1)
                if (cardNumber != -1) {
                    sendUserIdAllDevicesWithoutCallbacks(cardNumber)
                }
            }
        } catch (ex: Exception) {
            log.e("DeviceManager", ex)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoorWasOpenedEvent(doorWasOpenedEvent: DoorWasOpenedEvent){
        if (doorWasOpenedEvent.success && ApplicationSettings.doorBeepEnable) {
            playBeep()
        }
    }

    /**
     * Stopping and releasing the previous player cuts off a beep still playing before a fresh
     * player loads the asset.
     */
    private fun playBeep(){

        player.stop()
        player.release()
        player = MediaPlayer()
        val afd = context.assets.openFd("open_door.mp3")
        player.setDataSource(afd.getFileDescriptor(), afd.startOffset, afd.length)
        player.prepare()
        player.start()
    }

    private fun sendUserIdAllDevicesWithoutCallbacks(userId: Int){
        for (deviceClient in deviceClients) {
            if (deviceClient.isDeviceConnected()){
                deviceClient.sendUserIdSignal(userId){}
            }
        }
    }

    private fun sendUserIdAllDevices(userId: Int){
        for (deviceClient in deviceClients) {
            if (deviceClient.isDeviceConnected()){
                deviceClient.sendUserIdSignal(userId){}
            }
        }
    }


    private fun openDoorWithTimeOutSignalToAllDevices(){
        for (deviceClient in deviceClients) {
            if (deviceClient.isDeviceConnected()){
                deviceClient.sendOpenDoorWithCloseByTimeOutSignal()
            }
        }
    }

    fun initDeviceSession(){
        if (ApplicationSettings.usbDeviceType == UsbDeviceType.NO_DEVICE){
            return;
        }
        // Connecting happens off the caller's thread. An exception from one client is logged and
        // leaves the clients after it unconnected until the next call.
        CommonWorkCoroutineScope.instance().launch{
            try{
                for (deviceClient in deviceClients) {
                    deviceClient.connectIfItNeed()
                }
            }catch (ex: Exception) {
                log.e("DeviceManager", ex)
            }
        }
    }
}
