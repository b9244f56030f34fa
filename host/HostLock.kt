// Stands in for the door lock / turnstile controller: over Bluetooth a paired device named
// "calvalix-lock" whose socket answers, over USB the controller (vendor 1155, product 22352) with a
// bulk OUT and a bulk IN endpoint on interface 0. Each command gets the lock's state back as JSON
// {"unlock":..,"pass":..,"openDoor":..} ended by a zero byte. Byte 0 opens the door, byte 1 closes
// (and locks) it, three bytes (a card number) unlock the turnstile, which is then passed.
package app.calvalix.timebooklogin.host

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowUsbDeviceConnection

object HostLock {
    /** The commands received, in order, as "bt 0" / "usb 1,2,3". */
    val received: MutableList<String> = CopyOnWriteArrayList()
    private var unlock = false
    private var pass = false
    private var openDoor = false

    /** Whether each command is printed with the state answered, as it comes (the start prints them). */
    var echo = false

    /**
     * Called from the Bluetooth socket's thread and from USB transfers, so the state and the log
     * change one command at a time.
     */
    @Synchronized
    fun answer(via: String, command: ByteArray): ByteArray {
        val line = via + " " + command.joinToString(",")
        received += line
        when {
            // Only the single byte 0 opens. Any other single byte closes the door and clears
            // unlock and pass. Any other length, empty included, unlocks and passes.
            command.size == 1 && command[0] == 0.toByte() -> openDoor = true
            command.size == 1 -> { openDoor = false; unlock = false; pass = false }
            else -> { unlock = true; pass = true }
        }
        val state = "{\"unlock\":$unlock,\"pass\":$pass,\"openDoor\":$openDoor}"
        if (echo) println("lock: $line -> $state")
        // The trailing zero byte marks where a reply ends.
        return state.toByteArray() + 0.toByte()
    }

    fun reset() {
        received.clear(); unlock = false; pass = false; openDoor = false
    }

    /** Switches Bluetooth on with the lock paired. */
    fun pairBluetooth(): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("calvalix-lock")
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(true)
        // Bonded, so the lock appears among the adapter's paired devices.
        adapter.setBondedDevices(setOf(device))
        return device
    }

    /** Attaches the USB controller, permitted to the app. */
    fun attachUsb(context: Context): UsbDevice {
        val usbInterface = UsbInterface(0, 0, "lock", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0)
        // Endpoint 0x01 is OUT (direction bit 0x80 clear) and 0x81 is IN; both are bulk with
        // 64-byte packets.
        usbInterface.setEndpoints(arrayOf(
            UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val configuration = UsbConfiguration(1, "lock", 0, 50)
        configuration.setInterfaces(arrayOf(usbInterface))
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22352, 0, 0, 0, "calvalix", "lock",
            "1.0", arrayOf(configuration), null, false, false, false, false, false).build(IUsbSerialReader.Default())
        // true grants the app permission for the device.
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }

    /**
     * Plugs the USB controller in as Android announces it, the system's question whether the app may
     * open the device answered yes (the permission): the attach broadcast, and the attach intent to the
     * activity that asks for such devices. The broadcast reaches the app only when its looper next runs.
     */
    fun plugUsb(controller: ActivityController<out Activity>): UsbDevice {
        val context = controller.get().applicationContext
        val device = attachUsb(context)
        val attached = Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)
        context.sendBroadcast(attached)
        // The activity gets the attach intent at once through onNewIntent, before the broadcast
        // arrives.
        controller.newIntent(attached)
        return device
    }
}

/**
 * The lock's end of a connected Bluetooth socket: answers what the app writes. Both directions are
 * flushed on each write, as a socket delivers at once (a pipe's reader would poll only each second).
 */
@Implements(BluetoothSocket::class)
class HostLockSocket : ShadowBluetoothSocket() {
    @Implementation
    override fun connect() {
        super.connect()
        val sink = PipedInputStream()
        // The app writes into this pipe, and the thread below reads it.
        setOutputStream(object : PipedOutputStream(sink) {
            // Flushing wakes the waiting reader at once.
            override fun write(b: ByteArray, off: Int, len: Int) = super.write(b, off, len).also { flush() }
        })
        // A daemon thread never keeps the JVM alive.
        thread(isDaemon = true) {
            val buffer = ByteArray(64)
            try {
                while (true) {
                    // A command is whatever one read returns, up to 64 bytes, so writes that
                    // arrive before the read are joined into one. -1 means the writing end closed.
                    val n = sink.read(buffer)
                    if (n < 0) break
                    // The reply goes into the socket's input stream for the app to read.
                    inputStreamFeeder.write(HostLock.answer("bt", buffer.copyOf(n)))
                    inputStreamFeeder.flush()
                }
            } catch (e: IOException) {
            }
        }
    }
}

/** The lock's end of the USB connection: OUT transfers are commands, IN transfers take the replies. */
@Implements(UsbDeviceConnection::class)
class HostLockUsb : ShadowUsbDeviceConnection() {
    /**
     * Replies queue in order across OUT transfers until IN transfers take them.
     */
    private val replies = ByteArrayOutputStream()

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    /**
     * Synchronized because OUT and IN transfers may come from different threads.
     */
    @Implementation
    @Synchronized
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            replies.write(HostLock.answer("usb", buffer.copyOfRange(offset, offset + length)))
            return length
        }
        val pending = replies.toByteArray()
        // With nothing pending the transfer returns -1, as a failed transfer does, at once and
        // without waiting out the timeout.
        if (pending.isEmpty()) return -1
        // A short IN takes part of the queue: a 40-byte reply read 16 at a time gives 16, 16, 8.
        val n = minOf(length, pending.size)
        pending.copyInto(buffer, offset, 0, n)
        replies.reset()
        replies.write(pending, n, pending.size - n)
        return n
    }
}
