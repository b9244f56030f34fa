/*
 * Holds one mutable connection flag that can be changed after construction.
 */
package app.calvalix.timebooklogin.infrastructure.events.usb

class DeviceStatusChanged(var deviceConnected: Boolean)
