package app.calvalix.timebooklogin.infrastructure.lockdevice

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.platform.broadcast.receivers.UsbPermissionGrantedReceiver
import org.json.JSONObject

/**
 * Client for the USB lock whose vendor and product ids are in the companion object. It sends the
 * same bytes as the Bluetooth lock on the bulk OUT endpoint of interface 0 and reads the lock's
 * zero-byte-delimited JSON state messages from its bulk IN endpoint.
 */
class UsbClient (context: Context) : DeviceClientBase() {

    /**
     * Reads what the lock sent and mirrors the unlock/pass/openDoor flags of each complete message,
     * as BluetoothClientLib does; a message cut at the end waits for the next read.
     */
    override suspend fun readStates(): Boolean {
        val connection = mConnection ?: return false
        val buffer = ByteArray(256)
        val count = connection.bulkTransfer(mInEndpoint, buffer, buffer.size, TIMEOUT_MS)
        if (count <= 0) return false
        val messages = (mPending + String(buffer, 0, count)).split('\u0000')
        mPending = messages.last()
        for (message in messages.dropLast(1).filter { it.isNotEmpty() }) {
            try {
                val j = JSONObject(message)
                mUnlockState.set(j.getBoolean("unlock"))
                mPassState.set(j.getBoolean("pass"))
                mDoorOpenComleteState.set(j.getBoolean("openDoor"))
            } catch (e: Exception) {
                log.e("UsbClient", e)
            }
        }
        return true
    }

    override suspend fun readDoorOpenedCallback() {
        readStates()
    }

    /**
     * offset and length are ignored and the whole array is sent, as over Bluetooth; the lock's
     * state reply is read right after. A failed transfer closes the connection for a reopen.
     */
    override suspend fun write(data: ByteArray, offset: Int, length: Int): Boolean {
        val connection = mConnection ?: return false
        if (connection.bulkTransfer(mOutEndpoint, data, data.size, TIMEOUT_MS) < 0) {
            closeUsbConnection()
            return false
        }
        readStates()
        return true
    }

    override fun connectIfItNeed() {
        if (mConnection == null && isDeviceConnected()) openUsbConnection()
    }

    /**
     * Here "connected" means the device is attached and this app holds USB permission for it. No
     * connection is opened.
     */
    override fun isDeviceConnected(): Boolean {
        log.d("USB_INTEGRATION", "findDevice() " + findDevice())
        val device = findDevice() ?: return false

        log.d("USB_INTEGRATION", "mManager.isDeviceConnected(device) " + mManager.hasPermission(device))
        return mManager.hasPermission(device)
    }

    fun isDeviceAvailable(usbDevice: UsbDevice): Boolean {
        log.d("USB_INTEGRATION", "mManager.isDeviceConnected(device) " + mManager.hasPermission(usbDevice))
        return mManager.hasPermission(usbDevice)
    }

    override fun disconnect() {
    }

    /**
     * Asks the user for USB permission. The result arrives as an ACTION_USB_PERMISSION broadcast.
     * Nothing is asked while the device is not attached.
     */
    fun requestPermission(context: Context) {
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(UsbPermissionGrantedReceiver.ACTION_USB_PERMISSION).setPackage(context.packageName),
            PendingIntent.FLAG_MUTABLE
        )
        val device = findDevice()

        log.d(
            "USB_INTEGRATION",
            "device info, vendor-id:  " + device?.vendorId + ", product-id:  "
                    + device?.productId + ", class:  " + device?.deviceClass + ", subclass:  "
                    + device?.deviceSubclass + ", protocol:  " + device?.deviceProtocol
        )

        mManager.requestPermission(device ?: return, permissionIntent)
    }

    /**
     * Order matters: the interface and both endpoints must exist before openDevice, and the
     * interface is claimed with force=true, which detaches any kernel driver holding it.
     */
    private fun openUsbConnection(): Boolean {

        val device = findDevice() ?: return false

        val usbInterface = findInterface(device)

        if (usbInterface == null) {
            log.d("DEVICE_INTEGRATION", "usbInterface error")
            return false
        }

        initializeEndPoints(usbInterface)

        if (mOutEndpoint == null) {
            log.d("DEVICE_INTEGRATION", "mOutEndpoint error")
            return false
        }

        if (mInEndpoint == null) {
            log.d("DEVICE_INTEGRATION", "mInEndpoint error")
            return false
        }

        log.d(
            "DEVICE_INTEGRATION",
            "Can't open USB connection: " + mManager.hasPermission(device)
        )

        mConnection = mManager.openDevice(device)


        if (mConnection == null) {
            log.d(
                "DEVICE_INTEGRATION",
                "Can't open USB connection: " + device.deviceName
            )
            return false
        }

        mConnection!!.claimInterface(usbInterface, true)
        return true
    }


    /**
     * Clears the endpoints and the connection together, so a later open starts from no stale
     * endpoints.
     */
    private fun closeUsbConnection() {
        //TODO: Проверку если соединение было закрыто
        log.d("DEVICE_INTEGRATION", "close usb connection")
        if (mConnection != null) {
            mConnection!!.close();

            mInEndpoint = null
            mOutEndpoint = null
            mConnection = null
        }

    }

    /**
     * Returns the first attached device matching both ids, or null when none is attached.
     */
    fun findDevice(): UsbDevice? {

        log.d("DEVICE_INTEGRATION", "findDevice size: " + mManager.deviceList.values.size)
        for (device in mManager.deviceList.values) {
            log.d(
                "DEVICE_INTEGRATION",
                "device finded " + device.vendorId + " " + device.productId
            )
            if (device.vendorId == MY_VENDOR_ID && device.productId == MY_PRODUCT_ID) {
                log.d("DEVICE_INTEGRATION", "device finded")
                return device
            }
        }
        return null
    }


    /**
     * Only interface 0 is used. A device with no interfaces gives null.
     */
    private fun findInterface(usbDevice: UsbDevice): UsbInterface? {
        if (usbDevice.interfaceCount > 0) {
            return usbDevice.getInterface(0)
        }
        return null
    }

    /**
     * Keeps the last OUT and the last IN endpoint found. Each endpoint stays null if no endpoint
     * of that direction exists.
     */
    private fun initializeEndPoints(usbInterface: UsbInterface) {
        val epCount = usbInterface.getEndpointCount()
        if (epCount > 0) {
            var nEp = 0
            do {
                val tmpEndpoint = usbInterface.getEndpoint(nEp)
                if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    mOutEndpoint = tmpEndpoint
                } else if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mInEndpoint = tmpEndpoint
                }
                nEp++
            } while (nEp < epCount)
        }
    }

    private var mInEndpoint: UsbEndpoint? = null
    private var mOutEndpoint: UsbEndpoint? = null

    /**
     * Declared after the methods but initialized at construction, so it is set before any method
     * can run.
     */
    private val mManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    private var mConnection: UsbDeviceConnection? = null

    private var mPending = ""

    private companion object {
        // USB vendor id of the lock device
        const val MY_VENDOR_ID =
            1155
        // USB product id of the lock device
        const val MY_PRODUCT_ID =
            22352
        const val TIMEOUT_MS = 200
    }
}
