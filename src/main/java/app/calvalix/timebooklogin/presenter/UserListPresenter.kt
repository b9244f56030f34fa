package app.calvalix.timebooklogin.presenter

import androidx.databinding.BaseObservable
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.infrastructure.events.UsersUpdateEvent
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository
import app.calvalix.timebooklogin.view.interfaces.IUserListView
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/** The presenter sending the current state of the ui to the view */
class UserListPresenter(private val mUserRepository: IUserRepository) : BaseObservable() {
    private var mUserListView: IUserListView? = null

    private var searchQuery = ""

    fun onResume(userListView: IUserListView) {
        mUserListView = userListView

        // set the search query before updating the users list in the view
        mUserListView?.setSearchQuery(searchQuery)
        onUpdateList(searchQuery)

        // register on the eventbus if not registered yet
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    // update the user list upon event notifications
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onUsersUpdateEvent(usersUpdateEvent: UsersUpdateEvent) {
        updateUserList()
    }

    private fun updateUserList() {
        CommonWorkCoroutineScope.instance().launch {
            // Loads every user from the database that matches the current search query, as
            // getUsersByQuery does, sorted by name.
            mUserListView?.updateList(Database.dao().getUsers().filter {
                it.name.orEmpty().lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))
            }.sortedBy { it.name })
        }
    }

    fun onPause() {
        // Work still running after pause finds a null view and skips the update.
        mUserListView = null

        // clear the subscription to the eventbus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun onClickAddNewUser() {
        mUserListView?.showAddNewUserView()
    }

    fun onClickUser(user: User) {
        mUserListView?.showEditViewForUser(user)
    }

    fun onClickRemoveUser(user: User) {
        mUserRepository.deleteUser(user)

        // update the list after deleting the user
        CommonWorkCoroutineScope.instance().launch {
            // The search re-runs on the repository's list, which has already dropped the user; the
            // database row is deleted later in the background, so it is not read here.
            onUpdateList(searchQuery)
        }
    }

    fun onUpdateList(query: String) {
        CommonWorkCoroutineScope.instance().launch {
            // The query is stored when the coroutine runs, not when this is called;
            // onClickRemoveUser reads it to choose how to refresh.
            searchQuery = query
            val usersByQuery = mUserRepository.getUsersByQuery(query)
            mUserListView?.updateList(usersByQuery.sortedBy { it.name })
        }
    }

    fun hasAvatar(user: User): Boolean {
        // An avatar needs a descriptor that is neither null nor empty.
        return user.descriptor != null && user.descriptor!!.isNotEmpty()
    }
}
