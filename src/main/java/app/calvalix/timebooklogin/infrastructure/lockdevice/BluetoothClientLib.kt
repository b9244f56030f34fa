/*
 * Keeps a Bluetooth link to a lock device and turns its messages into lock states. The constructor
 * registers three callbacks and DelimiterReader with the Bluetooth library. Connection attempts
 * start from onBluetoothOn after a delay, at once after a disconnect, and from connectIfItNeed.
 * tryToConnect uses the stored address or the first matching paired device. Received bytes are
 * split at zero bytes, then onMessage parses each piece and sets mUnlockState, mPassState and
 * mDoorOpenComleteState, while bluetoothState reports link progress for data binding.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice

import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.databinding.Bindable

import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.BluetoothState
import app.calvalix.timebooklogin.core.constants.UsbDeviceType
import app.calvalix.timebooklogin.log

import java.io.InputStream
import java.io.PushbackInputStream

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.aflak.bluetooth.Bluetooth
import me.aflak.bluetooth.interfaces.BluetoothCallback
import me.aflak.bluetooth.interfaces.DeviceCallback
import me.aflak.bluetooth.interfaces.DiscoveryCallback
import me.aflak.bluetooth.reader.SocketReader

import org.json.JSONObject

/**
 * Bluetooth lock client: connects to a paired device whose name contains "calvalix", reads
 * zero-byte-delimited JSON messages and mirrors their unlock/pass/openDoor flags into the shared
 * state holders. Nothing here runs while ApplicationSettings.usbDeviceType is 0.
 */
class BluetoothClientLib(private val context: Context) : DeviceClientBase() {
    private val mBluetooth: Bluetooth = Bluetooth(context)
    /**
     * Set to true when tryToConnect starts an attempt and cleared only in onDeviceConnected and
     * disconnect. While it is true, tryToConnectWithDelay schedules nothing.
     */
    private var isConnectInProgress: Boolean = false

    /**
     * Only onBluetoothOn acts, by scheduling a delayed connection attempt; the other adapter state
     * changes are ignored.
     */
    private val mBluetoothCallback: BluetoothCallback = object : BluetoothCallback {
        override fun onBluetoothOn() {
            tryToConnectWithDelay()
        }

        override fun onBluetoothTurningOn() {

        }

        override fun onBluetoothTurningOff() {

        }

        override fun onBluetoothOff() {

        }

        override fun onUserDeniedActivation() {

        }
    }

    /**
     * Becomes Connecting when an attempt starts, Connected on connection, and ConnectFail on
     * either error callback. A disconnect does not set it directly, but the retry that follows
     * sets Connecting.
     */
    @Bindable
    var bluetoothState: BluetoothState = BluetoothState.Connecting
        set(value) {
            notifyPropertyChanged(BR.bluetoothState)
            field = value
        }

    init {
        mBluetooth.setBluetoothCallback(mBluetoothCallback)
        mBluetooth.onStart()

        mBluetooth.setDeviceCallback(object : DeviceCallback {
            override fun onDeviceConnected(device: BluetoothDevice) {
                bluetoothState = BluetoothState.Connected
                isConnectInProgress = false
                log.e("BluetoothClientLib", "DeviceCallback onDeviceConnected $device")

            }

            override fun onDeviceDisconnected(device: BluetoothDevice, message: String) {
                log.e("BluetoothClientLib", "DeviceCallback onDeviceDisconnected $message")

                // With no device type configured, a dropped link is not retried.
                if (ApplicationSettings.usbDeviceType == UsbDeviceType.NO_DEVICE) return

                // The reconnect is launched on the shared coroutine scope without the 3-second
                // wait used after Bluetooth turns on.
                CommonWorkCoroutineScope.instance().launch {
                    tryToConnect()
                }
            }

            override fun onMessage(message: ByteArray) {
                CommonWorkCoroutineScope.instance().launch {

                    // An empty array, which DelimiterReader returns for a leading zero byte,
                    // leaves all three flags unchanged.
                    if (message.isNotEmpty()) {
                        try {
                            log.e("BluetoothClientLib", "DeviceCallback onMessage ${String(message)}")
                            // getBoolean throws when a key is missing or not a boolean, and flags
                            // set before the throw keep their new values. For example,
                            // {"unlock":true,"pass":true} sets unlock and pass, then fails on
                            // openDoor. The regex fallback finds no openDoor and resets all three
                            // to false.
                            val j = JSONObject(String(message))
                            mUnlockState.set(j.getBoolean("unlock"))
                            mPassState.set(j.getBoolean("pass"))
                            mDoorOpenComleteState.set(j.getBoolean("openDoor"))
                        } catch (e: java.lang.Exception) {
                            val text = "Ошибка приема сообщения от устройства ${e.message}, попытка распарсить"
                            ShortLogs.add(text)
                            log.e("BluetoothClientLib", e)

                            // fall back to pulling the flags out of malformed JSON with regexes
                            try {
                                val messageText = String(message)
                                // Each flag is searched for on its own, so text that is not valid
                                // JSON can still give all three values.
                                val unlock = parseBoolean(messageText, reUnlock)
                                val pass = parseBoolean(messageText, rePass)
                                val openDoor = parseBoolean(messageText, reOpenDoor)
                                // All three flags are needed or none is applied, and any missing
                                // one forces all three to false. For example,
                                // {"unlock":true,"pass":false,"openDoor":false without its closing
                                // brace fails JSON parsing. All regexes still match, so it sets
                                // unlock true and the other two false.
                                if (unlock == null || pass == null || openDoor == null) {
                                    true.also {
                                        ShortLogs.add("Не удалось распарсить: " + e.message)
                                        mUnlockState.set(false)
                                        mPassState.set(false)
                                        mDoorOpenComleteState.set(false)
                                    }
                                } else {
                                    false.also {
                                        mUnlockState.set(unlock)
                                        mPassState.set(pass)
                                        mDoorOpenComleteState.set(openDoor)
                                    }
                                }
                            } catch (e: java.lang.Exception) {
                                log.e("BluetoothClientLib2", e)
                            }
                        }
                    }
                }
            }

            // Returns null when the key is absent. Group 1 is true or false in any letter case,
            // and lowercasing it lets the strict conversion accept forms such as TRUE.
            private fun parseBoolean(text: String, re: Regex): Boolean? {
                val m = re.find(text)
                return m?.groupValues?.get(1)?.lowercase()?.toBooleanStrictOrNull()
            }

            // The key must be quoted, and whitespace is allowed on either side of the colon.
            // IGNORE_CASE also applies to the key, so "Unlock" matches as well.
            private val reUnlock = Regex("\"unlock\"\\s*:\\s*(true|false)", RegexOption.IGNORE_CASE)
            private val rePass = Regex("\"pass\"\\s*:\\s*(true|false)", RegexOption.IGNORE_CASE)
            private val reOpenDoor = Regex("\"openDoor\"\\s*:\\s*(true|false)", RegexOption.IGNORE_CASE)


            // Both error callbacks set ConnectFail, and neither clears isConnectInProgress.
            override fun onError(errorCode: Int) {
                bluetoothState = BluetoothState.ConnectFail
                log.e("BluetoothClientLib", "DeviceCallback onError $errorCode")
            }

            override fun onConnectError(device: BluetoothDevice, message: String) {
                log.e("BluetoothClientLib", "DeviceCallback onConnectError $message")
                bluetoothState = BluetoothState.ConnectFail
            }

        })

        mBluetooth.setDiscoveryCallback(object : DiscoveryCallback {
            override fun onDiscoveryStarted() {
                log.e("BluetoothClientLib", "DeviceCallback onDiscoveryStarted")
            }

            override fun onDiscoveryFinished() {
                log.e("BluetoothClientLib", "DeviceCallback onDiscoveryFinished")
            }

            override fun onDeviceFound(device: BluetoothDevice) {
                // Only discovered devices whose name contains "calvalix" are paired; unnamed
                // devices are skipped because a null name compares as not true.
                if (device.name?.contains("calvalix") == true) {
                    log.e("BluetoothClientLib", "DeviceCallback onDeviceFound $device - pair")
                    mBluetooth.pair(device)
                }
            }

            // A device paired through discovery is connected at once if its name matches, with the
            // same port-trick call that tryToConnect uses.
            override fun onDevicePaired(device: BluetoothDevice) {
                log.e("BluetoothClientLib", "DeviceCallback onDevicePaired $device")
                if (device.name?.contains("calvalix") == true) {
                    mBluetooth.connectToDeviceWithPortTrick(device);

                }
            }

            override fun onDeviceUnpaired(device: BluetoothDevice) {
                log.e("BluetoothClientLib", "DeviceCallback onDeviceUnpaired")
            }

            override fun onError(errorCode: Int) {

            }

        })
        // The same reader class is set again after every connect call in tryToConnect.
        mBluetooth.setReader(DelimiterReader::class.java)

    }

    /**
     * The in-progress flag is checked only before the 3000 ms wait, and it is set later, when
     * tryToConnect runs.
     */
    private fun tryToConnectWithDelay() {
        if (ApplicationSettings.usbDeviceType == UsbDeviceType.NO_DEVICE) return

        if (isConnectInProgress) return

        CommonWorkCoroutineScope.instance().launch {
            delay(3000)
            tryToConnect()
        }
    }

    private fun tryToConnect() {
        if (ApplicationSettings.usbDeviceType == UsbDeviceType.NO_DEVICE) return

        // The method stops only when the link is up and an attempt is marked in progress. If the
        // flag is still set but the link is down, as after a disconnect, a new attempt starts.
        if (mBluetooth.isConnected && isConnectInProgress) return

        isConnectInProgress = true
        bluetoothState = BluetoothState.Connecting

        try {
            if (ApplicationSettings.bluetoothDeviceAddress.isEmpty()) {
                val pDevice: List<BluetoothDevice> = mBluetooth.pairedDevices
                // With no stored address, the first paired "calvalix" device is used and its
                // address is saved and synced, so later attempts go straight to that address. If
                // none is paired the method returns with isConnectInProgress still true.
                val device: BluetoothDevice = pDevice.firstOrNull { it.name?.contains("calvalix") == true } ?: return
                mBluetooth.connectToDeviceWithPortTrick(device);
                mBluetooth.setReader(DelimiterReader::class.java)
                ApplicationSettings.bluetoothDeviceAddress = device.address
                Supabase.sendPrefs()
            } else {
                // A stored address is used as is, without the name check applied to paired
                // devices.
                mBluetooth.connectToAddressWithPortTrick(ApplicationSettings.bluetoothDeviceAddress)
                mBluetooth.setReader(DelimiterReader::class.java)
            }


        } catch (e: java.lang.Exception) {
            // Connection failures are logged, and isConnectInProgress stays true.
            ShortLogs.add("Ошибка подключения к устройству ${e.message}")
            log.e("BluetoothClientLib", e)
        }
    }

    /**
     * Clearing and syncing the stored address makes the next tryToConnect pick again from the
     * paired devices. Any exception during this is ignored.
     */
    override fun disconnect() {
        try {

            ApplicationSettings.bluetoothDeviceAddress = ""
            Supabase.sendPrefs()

            isConnectInProgress = false
            mBluetooth.disconnect()
        } catch (e: Exception) {

        }

    }

    /**
     * Does nothing when the adapter is on and connected. When it is on but not connected, it
     * connects; when it is off, it enables the adapter and then connects.
     */
    override fun connectIfItNeed() {
        if (ApplicationSettings.usbDeviceType == UsbDeviceType.NO_DEVICE) return

        if (mBluetooth.isEnabled && !mBluetooth.isConnected) {
            log.e("BluetoothClientLib", "DeviceCallback mBluetooth.isEnabled && !mBluetooth.isConnected trying to connect")
            tryToConnect()
        } else if (!mBluetooth.isEnabled) {
            log.e("BluetoothClientLib", "DeviceCallback !mBluetooth.isEnabled enable bt and trying to connect")
            // tryToConnect runs right after enable() and sets isConnectInProgress. If
            // onBluetoothOn arrives after that, tryToConnectWithDelay finds the flag set and
            // schedules nothing.
            mBluetooth.enable()
            tryToConnect()
        }
    }


    /**
     * offset and length are ignored and the whole array is sent. The result is false when not
     * connected or when sending throws.
     */
    override suspend fun write(data: ByteArray, offset: Int, length: Int): Boolean {
        // Success means only that send returned without throwing.
        try {
            if (mBluetooth.isConnected) {
                mBluetooth.send(data)
            } else return false
        } catch (e: Exception) {
            return false
        }
        return true
    }

    override suspend fun readStates(): Boolean {
        return false
    }

    override suspend fun readDoorOpenedCallback() {
    }

    override fun isDeviceConnected(): Boolean {
        return mBluetooth.isConnected
    }

    /**
     * The delimiter is fixed at zero, and each call to read yields one message for onMessage.
     */
    class DelimiterReader(inputStream: InputStream) : SocketReader(inputStream) {
        private var delimiter: Byte = 0
        /**
         * PushbackInputStream keeps a one-byte pushback buffer by default, which is enough for the
         * single unread in read.
         */
        private val reader: PushbackInputStream = PushbackInputStream(inputStream)

        /**
         * Blocks until a zero byte arrives and returns the bytes before it, without the delimiter.
         * A zero byte at the start gives an empty array. An ended stream throws, which the library
         * reports as a disconnect.
         */
        override fun read(): ByteArray {
            val byteList: MutableList<Byte> = ArrayList()
            var c: Int
            var bytesRead: Int
            val tmp: ByteArray = ByteArray(1)
            while (true) {
                // The byte read here is only checked for end of stream, then pushed back and read
                // again into tmp, so each pass consumes exactly one byte. With bytes 0x41 0x42
                // 0x00 0x43 the call returns [0x41, 0x42], and 0x43 stays for the next call.
                c = reader.read()
                if (c < 0) throw java.io.IOException("stream ended")
                reader.unread(c)
                bytesRead = reader.read(tmp)
                if (bytesRead > 0) {
                    if (tmp[0] == delimiter) {
                        break
                    } else {
                        byteList.add(tmp[0])
                    }
                }
            }
            // Copies the collected bytes in order, and an empty list gives a zero-length array.
            val returnBytes: ByteArray = ByteArray(byteList.size)
            var i: Int = 0
            while (i <= byteList.size - 1) {
                run { returnBytes[i] = byteList[i] }
                i++
            }
            return returnBytes
        }
    }
}
