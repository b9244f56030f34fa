/*
 * Integer codes for the attached USB device kind, zero meaning none attached.
 */
package app.calvalix.timebooklogin.core.constants

object UsbDeviceType {
    const val NO_DEVICE = 0
    const val TURNSTILE_DEVICE_TYPE = 1
    const val LOCK_DEVICE_TYPE = 2
    const val TURNSTILE_DEVICE_TYPE_WITHOUT_CALLBACKS = 3
}
