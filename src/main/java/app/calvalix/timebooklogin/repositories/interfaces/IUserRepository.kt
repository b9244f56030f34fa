/*
 * Contract for users that carry an avatar Bitmap (add, update, delete, list, search), alongside a
 * parallel set for temporary users without one, which can also be deleted by uuid.
 */
package app.calvalix.timebooklogin.repositories.interfaces

import android.graphics.Bitmap

import app.calvalix.timebooklogin.model.User

interface IUserRepository {
    fun addUser(user: User, userAvatar: Bitmap)
    fun deleteUser(user: User)
    fun updateUser(user: User, userAvatar: Bitmap)
    fun getAllUsers(): List<User>
    fun getUsersByQuery(query: String): List<User>
    fun findUserById(query: String): User?



    fun addUserTemp(user: User)
    fun deleteUserTemp(user: User)
    fun deleteUserTempByUuid(userId: String)
    fun updateUserTemp(user: User)
    fun findUserTempById(query: String): User?
}
