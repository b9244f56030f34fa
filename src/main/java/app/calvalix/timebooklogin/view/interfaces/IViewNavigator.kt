/*
 * Navigation contract with one method per destination screen. Some methods carry the identified
 * user or mark id, a typeOfLogged code, a live flag, or a parent Activity with a force flag. Each
 * implementation decides how the screens open.
 */
package app.calvalix.timebooklogin.view.interfaces

import android.app.Activity

import app.calvalix.timebooklogin.core.constants.IdentificationState
import app.calvalix.timebooklogin.model.User

interface IViewNavigator {
    fun navigateToEmployeesListLoginView()

    /**
     * This overload and the next show a login result by User or by mark id; name and photoUrl are
     * optional.
     */
    fun navigateToUserLoggedView(user: User, typeOfLogged: Int, name : String? = null, photoUrl: String? = null)
    fun navigateToUserLoggedView(markId : Long, typeOfLogged: Int, name : String? = null, photoUrl: String? = null)
    fun navigateToUserNotFindView(
        finalIdentificationState: IdentificationState,
        typeOfLogged: Int
    )

    fun navigateToFaceIdentificationViewTypeIn(live: Boolean)

    fun navigateToFaceIdentificationViewTypeOut(live: Boolean)

    fun navigateToMainView()

    fun navigateToPromoPopupView(soundEnable: Boolean)

    fun navigateToAddNewUserView(user: User)

    fun navigateToServiceMenu()

    fun navigateToServiceToAdminView()

    /**
     * This method and the next are the only ones here that take the launching Activity, together
     * with a force flag.
     */
    fun navigateToSettingsView(parentActivity : Activity, force : Boolean)
    fun navigateToEmployeesListView(parentActivity : Activity, force : Boolean)

    fun navigateToCalvalixLoginView()

    fun navigateToChooseTypeView()

    fun navigateToCalvalixAccountView(fromLogin : Boolean)
}
