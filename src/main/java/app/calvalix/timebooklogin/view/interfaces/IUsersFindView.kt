/*
 * Callbacks to replace the shown users or open one user's find view.
 */
package app.calvalix.timebooklogin.view.interfaces

import app.calvalix.timebooklogin.model.User

interface IUsersFindView {
    fun updateList(list: List<User>)
    fun showUserFindViewFor(user: User)
}
