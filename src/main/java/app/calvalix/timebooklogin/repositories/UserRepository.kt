/*
 * Keeps an in-memory cache of users loaded from the database and answers searches and the full
 * list from it. The cache is reloaded only when it is empty or marked stale, either by a
 * UsersUpdateEvent or after a delete. initialize must run before those events reach this object.
 * Temporary users skip the cache and go straight to the database. Each permanent user write also
 * saves or deletes the matching avatar file. Some writes run on the caller's thread and others are
 * launched on the shared coroutine scope, returning before the database has changed.
 */
package app.calvalix.timebooklogin.repositories

import android.graphics.Bitmap
import android.os.SystemClock
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.common.interfaces.IAsyncInitializeble
import app.calvalix.timebooklogin.core.DbHealthLogger
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.infrastructure.events.UsersUpdateEvent
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.model.toTemp
import app.calvalix.timebooklogin.model.toUser
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository
import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class UserRepository(private val userAvatarRepository: IUserAvatarRepository,
                     private val dbHealthLogger: DbHealthLogger) : IUserRepository, IAsyncInitializeble {

    /**
     * Replaced whole on each reload; deleteUser is the only place that removes from it in place.
     */
    private var mUsers: MutableList<User> = arrayListOf()
    /**
     * Starts true so the first read loads from the database.
     */
    private var needRefresh = true
    @Synchronized
    override fun getUsersByQuery(query: String): List<User> {
        updateInner()
        return mUsers.filter {
            // Case-insensitive substring match, so an empty query keeps every user, and a user
            // with a null name throws.
            it.name!!.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
        }
    }

    /**
     * Registration is launched asynchronously, so events posted before it finishes are not
     * delivered; the returned Deferred can be awaited.
     */
    override fun initialize() =
            CommonWorkCoroutineScope
                    .instance()
                    .async {
                        EventBus.getDefault().register(this@UserRepository)
                    }

    override fun findUserById(uid: String): User? {
        val startTime = SystemClock.uptimeMillis();
        dbHealthLogger.info("GET user by id=${uid}", startTime);
        return Database.dao().getUserByUid(uid)
    }


    override fun findUserTempById(uid: String): User? {
        val startTime = SystemClock.uptimeMillis();
        dbHealthLogger.info("GET tuser by id=${uid}", startTime);
        val tempUserByUid = Database.dao().getTempUserByUid(uid)
        // Null when no temporary row has that uid.
        return tempUserByUid?.toUser()
    }

    override fun addUserTemp(user: User) {
        // Runs on the caller's thread, while the other temporary-user writes are launched in the
        // background.
        Database.dao().addUserTemp(user.toTemp())
    }

    override fun updateUserTemp(user: User) {
        CommonWorkCoroutineScope
                .instance()
                .launch {
                    Database.dao().updateUserTemp(user.toTemp())
                }
    }

    override fun deleteUserTemp(user: User) {
        CommonWorkCoroutineScope
                .instance()
                .launch {
                    Database.dao().deleteUserTemp(user.toTemp())
                }
    }

    override fun deleteUserTempByUuid(userId: String) {
        CommonWorkCoroutineScope
                .instance()
                .launch {
                    Database.dao().deleteUserTempById(userId)
                }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onUsersUpdateEvent(usersUpdateEvent: UsersUpdateEvent) {
        // Only marks the cache stale, and the next synchronized read reloads it; ASYNC delivers
        // this on a background thread.
        needRefresh = true
    }

    @Synchronized
    override fun getAllUsers(): List<User> {
        updateInner()
        // Keeps only users whose descriptor has at least 264 entries; a null descriptor or one of
        // 128 entries is left out.
        return mUsers.filter { it.descriptor?.isNotEmpty() == true && it.descriptor!!.size >= 264 }
    }

    private fun updateInner() {
        // The empty check also fires when the database has no users, so every call then queries it
        // again.
        if (mUsers.isEmpty() || needRefresh) {
            mUsers = Database.dao().getUsers().toMutableList()
            needRefresh = false
        }
    }

    override fun addUser(user: User, userAvatar: Bitmap) {
        Database.dao().addUser(user)
        // The cache is reloaded right after the insert and before the avatar is saved.
        mUsers = Database.dao().getUsers().toMutableList()
        userAvatarRepository.saveUserAvatar(user.userUid!!, userAvatar)
    }

    override fun updateUser(user: User, userAvatar: Bitmap) {
        CommonWorkCoroutineScope
                .instance()
                .launch {
                    Database.dao().updateUser(user)
                    // This reload happens inside the launched job after the update, so callers
                    // return before either has happened.
                    mUsers = Database.dao().getUsers().toMutableList()
                    userAvatarRepository.saveUserAvatar(user.userUid!!, userAvatar)
                }
    }

    @Synchronized
    override fun deleteUser(user: User) {
        // The cached entry is removed at once, while the avatar file and database row are deleted
        // later in the background; removal relies on User equality. Once the row is gone the cache
        // is marked stale, so a reload made in between, or another copy of the user, does not
        // keep it.
        mUsers.remove(user)
        CommonWorkCoroutineScope
                .instance()
                .launch {
                    userAvatarRepository.deleteUserAvatar(user.userUid!!)
                    Database.dao().delete(user)
                    needRefresh = true
                }
    }
}
