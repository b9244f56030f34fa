/*
 * Declares the callbacks that drive an add-employee screen: asking for, setting and checking an
 * avatar, reporting bad input, confirming a save and offering a crop rectangle.
 */
package app.calvalix.timebooklogin.view.interfaces

import android.graphics.Bitmap

import com.calvalix.common.model.Rect

import java.io.File

interface IAddNewEmployeeView {

    fun requestNewAvatar()

    /**
     * The error defaults to null, so a bad avatar can be reported without a message.
     */
    fun notifyUserAboutBadAvatar(error : String? = null)
    fun notifyUserAboutEmptyAvatar()
    fun notifyUserAboutBadCardNumber()
    fun notifyUserAboutBadName()
    fun notifyUserAboutSaveInfoComplete()
    fun notifyUserNotSentAvatar()
    fun setNewEmployeeAvatar(avatarFile: File)
    var currentAvatarBitmap: Bitmap?

    fun suggestAutoCrop(rect: Rect)
}
