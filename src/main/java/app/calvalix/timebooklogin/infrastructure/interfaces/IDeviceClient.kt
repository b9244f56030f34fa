/*
 * Declares door open and close signals, a user-id send with a callback, a connection check and
 * disconnect.
 */
package app.calvalix.timebooklogin.infrastructure.interfaces

interface IDeviceClient {
    fun sendOpenDoorSignal()
    fun sendOpenDoorWithCloseByTimeOutSignal()
    fun sendCloseDoorSignal()
    fun sendUserIdSignal(userId: Int, onUserPassed: () -> Any)
    fun isDeviceConnected(): Boolean
    fun disconnect()
}
