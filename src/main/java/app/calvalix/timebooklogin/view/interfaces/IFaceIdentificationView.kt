/*
 * Contract for a face-identification screen that receives frame status, face rectangles, search
 * results and liveness bitmaps, and can be told to show a pass, restart or close. Being a
 * LifecycleOwner lets callers tie observers to its lifecycle.
 */
package app.calvalix.timebooklogin.view.interfaces

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size

import androidx.lifecycle.LifecycleOwner

import app.calvalix.timebooklogin.core.camera.visionlabs.UserDetect
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.view.FrameFaceStatus

import com.calvalix.common.model.Rect

interface IFaceIdentificationView: LifecycleOwner {
    fun close()
    fun startClose()
    fun cancelClose()
    /**
     * The two overloads identify the pass by mark id or by User; name and photoUrl default to
     * null.
     */
    fun showPassView(markId : Long, name : String? = null, photoUrl: String? = null)
    fun showPassView(user: User, name : String? = null, photoUrl: String? = null)
    fun restart()
    fun showAdminView()
    fun onTestText(text: String)
    fun onGSearch(list: List<GSearchResp>)
    fun onFrameStatus(frameFaceStatus: FrameFaceStatus, error: String? = null)
    /**
     * The color defaults to Color.WHITE when the caller omits it.
     */
    fun onFaceRect(rect: Rect, color : Int = Color.WHITE)
    var resizedPreviewSize : Size?
    fun onSearch(list: List<UserDetect>)
    fun saveLogs()
    fun onLivenessBmpReady(bitmap: Bitmap)
}
