/*
 * Implements IViewNavigator by filling a Bundle with arguments, creating the target fragment and
 * handing it to the main activity with a tag. If no main activity exists, the call does nothing.
 * Each choice reads ApplicationSettings at call time. Settings, employees and account screens
 * first go through a PIN or admin-enter screen unless the matching login flag or the service login
 * flag is set. The IN and OUT face-identification paths refuse to open while the time source is
 * the system clock.
 */
package app.calvalix.timebooklogin.view

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.camera.googlecamera.CameraActivity
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.AppType
import app.calvalix.timebooklogin.core.constants.IdentificationState
import app.calvalix.timebooklogin.core.constants.TrackType
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator

import com.quaritec.lockscreen.activity.EnterPinActivity

class ViewNavigator : IViewNavigator {

    override fun navigateToUserNotFindView(finalIdentificationState: IdentificationState, typeOfLogged: Int) { // should show notfound view *********
        when {
            // The not-found screen opens when it is enabled in settings, or when liveness
            // validation is on and liveness failed. Every other case returns to the main view.
            ApplicationSettings.isNeedToShowNoFoundView || (ApplicationSettings.isNeedToLivelinessValidate && finalIdentificationState == IdentificationState.LIVENESS_NOT_PASSED) -> {
                val args = Bundle()
                args.putInt("final_indefication_state", finalIdentificationState.value)
                args.putInt("type", typeOfLogged)
                val fragment = ActivityUserNotFound.newInstance(args)
                start(fragment, "ActivityUserNotFound")
            }
            else -> navigateToMainView()
        }
    }

    override fun navigateToMainView() {
        // AUTO_BEGIN_TYPE goes straight to IN identification and AUTO_END_TYPE straight to OUT.
        // Any other app type opens the type-choice screen instead.
        when (ApplicationSettings.appType) {
            AppType.AUTO_BEGIN_TYPE ->
                    navigateToFaceIdentificationViewTypeIn(false)
            AppType.AUTO_END_TYPE ->
                    navigateToFaceIdentificationViewTypeOut(false)
            else ->
                navigateToChooseTypeView()
        }
    }

    override fun navigateToUserLoggedView(markId: Long, typeOfLogged: Int, name: String?, photoUrl: String?) {
        val args = Bundle()
        args.putLong("markId", markId)
        args.putInt("type", typeOfLogged)
        args.putString("name", name)
        // The photo_url key is left out rather than stored as null when there is no photo.
        if (photoUrl != null)
            args.putString("photo_url", photoUrl)
        val fragment = ActivityUserFound.newInstance(args)
        start(fragment, "ActivityUserFound")
    }

    override fun navigateToUserLoggedView(user: User, typeOfLogged: Int, name: String?, photoUrl: String?) {
        val args = Bundle()
        // A markId of -1 with a userUuid marks this path. The name and photo come from user, not
        // from the name and photoUrl parameters.
        args.putLong("markId", -1)
        args.putString("userUuid", user.userUid)
        args.putInt("type", typeOfLogged)
        args.putString("name", user.name)
        if (user.imageUrl != null)
            args.putString("photo_url", user.imageUrl)
        val fragment = ActivityUserFound.newInstance(args)
        start(fragment, "ActivityUserFound")
    }

    override fun navigateToSettingsView(parentActivity: Activity, force : Boolean) {
        // With neither settings nor service login active, a stored non-empty PIN leads to the PIN
        // screen, unless force is set. force, or an empty PIN, leads to the admin-enter screen
        // with TYPE_SETTINGS. An active login opens the admin panel directly.
        if (!ApplicationSettings.isSettingsLogin && !ApplicationSettings.isServiceLogin) {
            val pin = EnterPinActivity.getPin(parentActivity)
            if (!pin.isNullOrEmpty() && !force) {
                val pinFragment = EnterPinActivity.newInstance(false, ActivityAdminEnter.TYPE_SETTINGS)
                start(pinFragment, "EnterPinActivity")
            } else {
                val args = Bundle()
                args.putInt("type", ActivityAdminEnter.TYPE_SETTINGS)
                val authFragment = ActivityAdminEnter.newInstance(args)
                start(authFragment, "ActivityAdminEnter")
            }
        } else {
            start(ActivityAdminPanel.newInstance(), "ActivityAdminPanel")
        }
    }

    override fun navigateToServiceToAdminView() {
        val args = Bundle()
        args.putInt("type", ActivityAdminEnter.TYPE_SERVICE)
        val fragment = ActivityAdminEnter.newInstance(args)
        start(fragment, "ActivityAdminEnter")
    }

    private val canMakeMarks
        get() = TimeProvider.getCurrentSource() != TimeProvider.TimeSource.SYSTEM

    override fun navigateToFaceIdentificationViewTypeIn(live: Boolean) {
        // On failure this shows a toast about a missing internet connection and opens nothing. The
        // live argument is not used.
        if (!canMakeMarks) {
            ApplicationMain.mainActivity()?.showToast("Отсутствует подключение к интернету")
            return
        }

        val args = Bundle()
        args.putInt("type", TrackType.IN)
        // Extended search opens CameraActivity, and otherwise ActivityFaceIdentification opens.
        // Both receive TrackType.IN under "type".
        if (ApplicationSettings.isExtendedSearch) {
            val fragment = CameraActivity.newInstance(args)
            start(fragment, "CameraActivity")
        } else {
            val fragment = ActivityFaceIdentification.newInstance(args)
            start(fragment, "ActivityFaceIdentification")
        }
    }

    override fun navigateToFaceIdentificationViewTypeOut(live: Boolean) {
        // This is the same guard and screen choice as the IN path, but with TrackType.OUT.
        if (!canMakeMarks) {
            ApplicationMain.mainActivity()?.showToast("Отсутствует подключение к интернету")
            return
        }

        val args = Bundle()
        args.putInt("type", TrackType.OUT)
        if (ApplicationSettings.isExtendedSearch) {
            val fragment = CameraActivity.newInstance(args)
            start(fragment, "CameraActivity")
        } else {
            val fragment = ActivityFaceIdentification.newInstance(args)
            start(fragment, "ActivityFaceIdentification")
        }
    }

    override fun navigateToChooseTypeView() { // check for calvalix account *********
        // Login and password must both be non-empty, or the Calvalix login screen opens instead.
        val isAccountFilled = !ApplicationSettings.calvalixAccountLogin.isNullOrEmpty() && !ApplicationSettings.calvalixAccountPassword.isNullOrEmpty()
        val fragment = if (isAccountFilled) ActivityChooseTime.newInstance() else ActivityCalvalixEnter.newInstance()
        // The tag is "ActivityChooseTime" even when ActivityCalvalixEnter is shown.
        start(fragment, "ActivityChooseTime")
    }

    override fun navigateToServiceMenu() {
        val fragment = ActivityService.newInstance()
        start(fragment, "ActivityService")
    }

    override fun navigateToAddNewUserView(user: User) {
        val args = Bundle()
        // This throws if the user has no userUid.
        args.putString("userUid", user.userUid!!)
        val fragment = ActivityAddNewPeople.newInstance(args)
        start(fragment, "ActivityAddNewPeople")
    }

    override fun navigateToPromoPopupView(soundEnable : Boolean) {
        val args = Bundle()
        // Passes the caller's sound flag to the promo popup under "EXTRA_PROMO_SOUND_ENABLE".
        args.putBoolean("EXTRA_PROMO_SOUND_ENABLE", soundEnable)
        val fragment = PromoPopupActivity.newInstance(args)
        start(fragment, "PromoPopupActivity")
    }

    override fun navigateToCalvalixLoginView() {
        val fragment = ActivityCalvalixEnter.newInstance()
        start(fragment, "ActivityCalvalixEnter")
    }

    override fun navigateToCalvalixAccountView(fromLogin: Boolean) {
        val args = Bundle()
        // The account screen needs an account login, a service login, or a call coming from the
        // login flow. Otherwise admin-enter opens with TYPE_ACCOUNT.
        if (!ApplicationSettings.isAccountLogin && !ApplicationSettings.isServiceLogin && !fromLogin) {
            args.putInt("type", ActivityAdminEnter.TYPE_ACCOUNT)
            val fragment = ActivityAdminEnter.newInstance(args)
            start(fragment, "ActivityAdminEnter")
        } else {
            // fromLogin is passed through to the account screen.
            args.putBoolean("fromLogin", fromLogin)
            val fragment = ActivityCalvalixAccount.newInstance(args)
            start(fragment, "ActivityCalvalixAccount")
        }
    }

    override fun navigateToEmployeesListView(parentActivity: Activity, force : Boolean) {
        // This follows the same PIN and admin-enter gate as the settings screen, but checks the
        // users login flag and uses TYPE_USERS.
        if (!ApplicationSettings.isUsersLogin && !ApplicationSettings.isServiceLogin) {
            val pin = EnterPinActivity.getPin(parentActivity)
            if (!pin.isNullOrEmpty() && !force) {
                val pinFragment = EnterPinActivity.newInstance(false, ActivityAdminEnter.TYPE_USERS)
                start(pinFragment, "EnterPinActivity")
            } else {
                val args = Bundle()
                args.putInt("type", ActivityAdminEnter.TYPE_USERS)
                val authFragment = ActivityAdminEnter.newInstance(args)
                start(authFragment, "ActivityAdminEnter")
            }
        } else {
            val fragment = ActivityEmployeesList.newInstance()
            start(fragment, "ActivityEmployeesList")
        }
    }

    override fun navigateToEmployeesListLoginView() {
        val fragment = ActivityEmployeesEnter.newInstance()
        start(fragment, "ActivityEmployeesEnter")
    }

    private fun start(fragment: Fragment, name: String) {
        // With no main activity available the fragment is dropped and nothing is shown.
        val activity = ApplicationMain.mainActivity() ?: return
        activity.startFragment(fragment, name)
    }
}
