/*
 * Three phases of a Bluetooth connection: in progress, established, and failed.
 */
package app.calvalix.timebooklogin.core.constants

enum class BluetoothState{
    Connecting,
    Connected,
    ConnectFail
}
