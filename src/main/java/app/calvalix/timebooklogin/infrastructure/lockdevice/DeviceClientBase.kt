/*
 * Drives a door or turnstile lock device through hooks that a subclass supplies for connecting,
 * writing and reading. Each public signal method launches a coroutine on the shared work scope and
 * returns at once. Opening and closing write a single command byte, wait 200 ms and then check the
 * open-complete flag, with up to four attempts. This class only reads its protected atomic flags,
 * so subclass code must update them. A failed close, or a failed open in the timed variant, is
 * reported as DoorWasOpenedEvent(false) on the EventBus, and exceptions are logged rather than
 * rethrown.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice

import androidx.databinding.BaseObservable
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.constants.TurnstileState
import app.calvalix.timebooklogin.infrastructure.events.DoorWasOpenedEvent
import app.calvalix.timebooklogin.infrastructure.interfaces.IDeviceClient
import app.calvalix.timebooklogin.log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

abstract class DeviceClientBase : BaseObservable(), IDeviceClient {


    protected companion object {
        private const val AUTO_CLOSE_DELAY = 3000L //ms timeout for automatically close door after opened it
        const val TAG = "DEVICE_INTEGRATION"
    }

    /**
     * Polled by readSendingUserCallback, where true counts as TurnstileState.Opened; mPassState
     * likewise counts as TurnIsMade.
     */
    protected var mUnlockState = AtomicBoolean(false)
    protected var mPassState = AtomicBoolean(false)
    /**
     * True means the door reports fully opened; closeDoorSync treats false as closed.
     */
    protected var mDoorOpenComleteState = AtomicBoolean(false)


    override fun sendUserIdSignal(userId: Int, onUserPassed: () -> Any) {

        CommonWorkCoroutineScope.instance().launch {
            try {
                connectIfItNeed()
                sendUserId(userId)
                delay(100)
                val turnstileStateList = readSendingUserCallback()

                // Both states must have been seen. If polling gives up with only one, the callback
                // is skipped and no close is sent.
                val isPassedFact = turnstileStateList.contains(TurnstileState.Opened) &&
                        turnstileStateList.contains(TurnstileState.TurnIsMade)

                if ( isPassedFact) {
                    onUserPassed()
                    sendCloseDoorSignal()
                }
            } catch (ex: java.lang.Exception) {
                ShortLogs.add("Ошибка теста устройства ${ex.message}")
                log.e("DeviceClientBase", ex)
            }
        }

    }


    override fun sendOpenDoorSignal() {
        CommonWorkCoroutineScope.instance().launch {

            log.d(TAG,"sendOpenDoorSignal start")
            // Unlike the other signal methods, a failed open here posts no failure event and only
            // the retries' errors are logged.
            val openDoorResult = openDoorSync()
            if (openDoorResult) {
                log.d(TAG,"sendOpenDoorSignal success")
                ShortLogs.add("Отправлен сигнал открытия двери")
            }

        }
    }

    override fun sendOpenDoorWithCloseByTimeOutSignal() {

        CommonWorkCoroutineScope.instance().launch {
            log.d(TAG, "openDoorSync start")
            if (openDoorSync()) {
                log.d(TAG, "door opened successfully")
                ShortLogs.add("Отправлен сигнал открытия двери")

            }
            else
                EventBus.getDefault().post(DoorWasOpenedEvent(false))
            // The close runs after 3000 ms whether or not the open succeeded.
            delay(AUTO_CLOSE_DELAY)
            log.d(TAG, "closeDoorSync start")
            if (closeDoorSync()) {
                log.d(TAG, "door closed successfully after delay")
                ShortLogs.add("Отправлен сигнал закрытия двери")
            }
            else
                EventBus.getDefault().post(DoorWasOpenedEvent(false))


        }

    }



    override fun sendCloseDoorSignal() {

        CommonWorkCoroutineScope.instance().launch {
            log.d(TAG, "closeDoorSync start")
            if (closeDoorSync()) {
                log.d(TAG, "door closed successfully")
                ShortLogs.add("Отправлен сигнал закрытия двери")
            }
            else
                EventBus.getDefault().post(DoorWasOpenedEvent(false))
        }
    }





    /**
     * Each attempt reconnects if needed, writes command byte 1, waits 200 ms and checks the flag.
     * The counter is raised before the check, so attempts 1 to 4 run and the loop breaks when it
     * reaches 4. It returns false after about 800 ms of waiting plus write time.
     */
    private suspend fun closeDoorSync() : Boolean {
        var attemptCounter = 0
        while (true) {
            attemptCounter++
            try {

                connectIfItNeed()
                this.write(byteArrayOf( 1 ), 0, 64)
                delay(200)

                val result = mDoorOpenComleteState.get()

                // the door counts as closed once the open-complete flag is reset
                if (!result ) return true
            } catch (ex: java.lang.Exception) {

                ShortLogs.add("Ошибка закрытия двери ${ex.message}")
                log.e("DeviceClientBase", ex)
            }
            if (attemptCounter > 3) {
                break
            }

        }
        return false
    }

    private suspend fun openDoorSync() : Boolean
    {
        var attemptCounter = 0
        while (true) {
            attemptCounter++
            try {

                log.d(TAG, "openDoorSync start")

                connectIfItNeed()

                // Command byte 0 opens the door, and success means the open-complete flag became
                // true within 200 ms.
                this.write(byteArrayOf(0), 0, 64)
                delay(200)

                val result = mDoorOpenComleteState.get()

                if (result) {
                    // The flag is read again for the event, so the posted value is whatever it
                    // holds at that moment.
                    EventBus.getDefault().post(DoorWasOpenedEvent(mDoorOpenComleteState.get()))
                    return true
                }
            } catch (ex: java.lang.Exception) {

                ShortLogs.add("Ошибка открытия двери ${ex.message}")
                log.e("DeviceClientBase", ex)
            }

            if (attemptCounter > 3) {
                break
            }
        }
        return false
    }


    /**
     * отправка данных пользователя для прохода
     */
    private suspend fun sendUserId(userId: Int)
    {
        log.d(TAG, "sendUserId $userId")

        // The encoded id is sent with a length of 64, like the door commands.
        val byteUserId = ByteOperations.UserIdToByteArray(userId)

        write(byteUserId, 0, 64)
    }

    /**
     * The method does one read after 200 ms, then one more per loop turn until both states appear
     * or the count passes 20. That makes at most 21 reads, with 21 × 200 = 4200 ms of sleep.
     * Thread.sleep holds the worker thread during these waits instead of suspending.
     */
    private suspend fun readSendingUserCallback() : List<TurnstileState> {

        val ret = mutableListOf<TurnstileState>()

        var readAttemptCount = 1

        Thread.sleep(200)
        readStates()

        while (true) {

            // Each state is recorded once and stays in the list even if the flag later clears, so
            // the two need not be true at the same read.
            if (mUnlockState.get() && !ret.contains(
                    TurnstileState.Opened))
                ret.add(TurnstileState.Opened)
            if ( mPassState.get() && !ret.contains(
                    TurnstileState.TurnIsMade))
                ret.add(TurnstileState.TurnIsMade)

            if ((ret.contains(TurnstileState.TurnIsMade) && ret.contains(TurnstileState.Opened)) ||
                readAttemptCount > 20)
                return ret

            readAttemptCount++
            Thread.sleep(200)

            readStates()
        }
    }


    abstract override fun isDeviceConnected(): Boolean
    abstract override fun disconnect()

    /**
     * Callers here ignore the returned Boolean and rely on the flags instead.
     */
    protected abstract suspend fun write(data: ByteArray, offset: Int, length: Int) : Boolean
    /**
     * This must refresh mUnlockState and mPassState, since the polling loop reads nothing else.
     */
    protected abstract suspend fun readStates() : Boolean
    protected abstract suspend fun readDoorOpenedCallback()

    /**
     * This is called before every write attempt, and anything it throws is caught by the caller's
     * try block and counts as a failed attempt.
     */
    abstract fun connectIfItNeed()






}
