/*
 * Employee list callbacks: refresh rows, open edit or add screens, set search text.
 */
package app.calvalix.timebooklogin.view.interfaces

import app.calvalix.timebooklogin.model.User

interface IUserListView {
    fun updateList(list: List<User>)
    fun showEditViewForUser(user: User)
    fun showAddNewUserView()
    fun setSearchQuery(query: String)
}
