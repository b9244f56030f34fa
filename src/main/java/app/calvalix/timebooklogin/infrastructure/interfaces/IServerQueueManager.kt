/*
 * Declares paired queue add and remove operations that take no arguments.
 */
package app.calvalix.timebooklogin.infrastructure.interfaces

interface IServerQueueManager {
    fun addSingingToQueue()
    fun removeSingingFromQueue()
}
