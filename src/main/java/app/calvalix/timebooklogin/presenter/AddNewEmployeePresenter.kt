/*
 * Backs the add-employee screen as a data-binding model. It loads the stored user once into the
 * bindable name and tabNumber fields. On save it validates the avatar's face, uploads the image,
 * stores it locally and updates the user's descriptor and name in the database. The save work runs
 * in a shared coroutine scope, and results go back through IAddNewEmployeeView callbacks and a
 * UsersUpdateEvent.
 */
package app.calvalix.timebooklogin.presenter

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.camera.utils.AvatarFaceValidator
import app.calvalix.timebooklogin.core.camera.utils.AvatarValidationType
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.infrastructure.events.UsersUpdateEvent
import app.calvalix.timebooklogin.infrastructure.utils.Utils
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository
import app.calvalix.timebooklogin.view.interfaces.IAddNewEmployeeView
import app.calvalix.timebooklogin.rotateBitmap
import app.calvalix.timebooklogin.scaleDownToMax
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class AddNewEmployeePresenter(
    private val mUserUid: String,
    private val mUserAvatarRepository: IUserAvatarRepository,
    private val mAddNewEmployeeView: IAddNewEmployeeView) : BaseObservable() {

    /**
     * Guards initUserInfo so it runs on the first onResume only; later resumes keep whatever the
     * user has typed.
     */
    private var mNeedInit = true

    @get:Bindable
    var name = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.name)
        }

    @get:Bindable
    var tabNumber = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.tabNumber)
        }

    /**
     * Marks work in progress; it is set before the coroutine starts and cleared on both the
     * validation-failure branch and the finished branch.
     */
    @get:Bindable
    var progress = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.progress)
        }

    fun onClickAvatar() = mAddNewEmployeeView.requestNewAvatar()

    fun onClickSaveInfo() {
        progress = true
        CommonWorkCoroutineScope.instance().launch {
            // The rotated and scaled copy is what gets uploaded; it is null if the view holds no
            // bitmap.
            val avatarBitmap = mAddNewEmployeeView.currentAvatarBitmap
                ?.rotateBitmap()
                ?.scaleDownToMax()
            val validationResult = AvatarFaceValidator.validate(mAddNewEmployeeView.currentAvatarBitmap)
            if (!validationResult.success) {
                progress = false
                // A face that is too small but has a located rect gets an auto-crop offer for that
                // rect; any other failure shows the type's error.
                if (validationResult.type == AvatarValidationType.FACE_LESS_30_PERCENT &&
                    validationResult.type.rect != null) {
                    mAddNewEmployeeView.suggestAutoCrop(validationResult.type.rect!!)
                } else {
                    mAddNewEmployeeView.notifyUserAboutBadAvatar(validationResult.type?.error)
                }
                return@launch
            }
            // Upload comes first; local saving and the database update happen only if it succeeds.
            val resultOk = mUserAvatarRepository.sendUserAvatar(mUserUid, avatarBitmap!!)
            if (resultOk) {
                val avatarDescription = Utils.processBitmap(avatarBitmap)
                avatarDescription?.let {
                    mUserAvatarRepository.saveUserAvatar(mUserUid, it.bitmap!!)
                    val oldData = Database.dao().getUserByUid(mUserUid)
                    // If no user row exists nothing is updated, but the event and completion
                    // notice still fire.
                    oldData?.let {
                        it.descriptor = avatarDescription.descriptor
                        it.name = name
                        Database.dao().updateUser(it)
                    }
                    EventBus.getDefault().post(UsersUpdateEvent())
                    mAddNewEmployeeView.notifyUserAboutSaveInfoComplete()
                } ?: mAddNewEmployeeView.notifyUserAboutBadAvatar()
            } else {
                mAddNewEmployeeView.notifyUserNotSentAvatar()
            }
            progress = false
        }
    }

    private fun initUserInfo() {
        Database.dao().getUserByUid(mUserUid)?.let {
            name = it.name.toString()
            tabNumber = it.tabNumber ?: ""
            mAddNewEmployeeView.setNewEmployeeAvatar(
                mUserAvatarRepository.getUserAvatarFile(it.userUid!!)
            )
        }
    }

    fun onResume() {
        if (mNeedInit) {
            initUserInfo()
            mNeedInit = false
        }
    }

}
