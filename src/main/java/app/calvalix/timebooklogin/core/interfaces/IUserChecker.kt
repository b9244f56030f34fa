/*
 * Declares descriptor matching and user lookup by uuid or by face descriptor in a main and a
 * temporary database, plus saving and deleting temporary users.
 */
package app.calvalix.timebooklogin.core.interfaces

import app.calvalix.timebooklogin.core.camera.visionlabs.UserDetect
import app.calvalix.timebooklogin.model.User

interface IUserChecker {
    fun match(descriptor: ByteArray, otherDescriptor: ByteArray): Float

    fun deleteTemp(userUuid: String)

    fun saveToTempDb(user: User)

    fun findUsersInDataBaseByUuid(uuid: String): List<UserDetect>

    fun findUsersInTempDataBaseByUuid(uuid: String): List<UserDetect>

    @Throws(InterruptedException::class)
    fun findUsersInDataBase(userDescriptor: ByteArray): List<UserDetect>

    @Throws(InterruptedException::class)
    fun findUserInDataBaseByData(userDescriptor: ByteArray): UserDetect?
}
