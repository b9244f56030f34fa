/*
 * Signs in, enters the employee area through the moderator login, then checks the employee list
 * and the photo editor. openEmployeesList is the shared start: a wrong password must keep the
 * login screen, and credentials padded with spaces are then accepted once the screen has been
 * moved through STARTED and RESUMED. The list test checks the warning mark, the search and
 * removal. The photo test feeds pictures through onActivityResult and checks the toasts, the
 * server's photos folder and the stored descriptor.
 */
package app.calvalix.timebooklogin.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.calvalix.timebooklogin.AppTestBase
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.StubServerRule
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.host.HostApps
import app.calvalix.timebooklogin.infrastructure.events.UsersUpdateEvent
import java.awt.Color
import java.awt.image.BufferedImage
import java.awt.image.BufferedImage.TYPE_INT_RGB
import java.io.File
import javax.imageio.ImageIO
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Moderator login and the employee list; a new photo for an employee. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EmployeesListTest : AppTestBase() {
    @get:Rule
    val server = StubServerRule()

    /**
     * UID of the employee shown first in the list. It is compared with the database after a
     * removal and used as a file-name prefix to find uploaded photos.
     */
    private val ivanov = "0b6f3a52-4a1e-4c1b-9d0e-6f7a1c2b3d01"
    private lateinit var activity: MainActivity

    private fun screen() = activity.screen()
    private fun <T : View> view(id: Int): T = screen()!!.requireView().findViewById(id)
    /**
     * Returns only the rows attached to the RecyclerView, so these checks assume every row fits on
     * the screen.
     */
    private fun rows() = view<RecyclerView>(R.id.userList).let { l -> (0 until l.childCount).map(l::getChildAt) }
    private fun names() = rows().map { it.findViewById<TextView>(R.id.text).text.toString() }
    /**
     * Polls until the latest toast has exactly this text, and returns false if it never shows.
     */
    private fun toast(text: String) = pumpUntil(10) { ShadowToast.getTextOfLatestToast() == text }

    private fun enter(password: String) {
        // The login always comes from ApplicationSettings, so only the password differs between
        // attempts.
        view<EditText>(R.id.login).setText(ApplicationSettings.employeesManagerLogin)
        view<EditText>(R.id.password).setText(password)
        view<View>(R.id.enter).performClick()
    }

    private fun openEmployeesList() {
        activity = signedInOnTheChooseScreen(server) { Database.dao().getCount() == 2 }
        activity.findViewById<View>(R.id.open_employees).performClick()
        assertTrue(pumpUntil(10) { screen() is ActivityEmployeesEnter })
        pumpUntil(1) { false } // frames bind the fields
        enter("wrong")
        assertTrue(toast(activity.getString(R.string.check_data)))
        assertTrue(screen() is ActivityEmployeesEnter)
        // Typed with spaces around, the credentials are trimmed when the screen resumes.
        view<EditText>(R.id.login).setText(" ${ApplicationSettings.employeesManagerLogin} ")
        view<EditText>(R.id.password).setText(" ${ApplicationSettings.employeesManagerPassword} ")
        // Moving the fragment to STARTED and back to RESUMED runs its resume path, where the
        // padded text is trimmed.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
            activity.supportFragmentManager.beginTransaction().setMaxLifecycle(screen()!!, state).commitNow()
        view<View>(R.id.enter).performClick()
        assertTrue(pumpUntil(10) { screen() is ActivityEmployeesList })
        // The names come in this order, so rows()[0] is the first employee and rows()[1] the
        // second.
        assertTrue(pumpUntil(10) { names() == listOf("Ivanov Ivan Ivanovich", "Petrova Anna Sergeevna") })
    }

    @Test
    fun theModeratorFindsAndRemovesEmployees() {
        openEmployeesList()
        // The title shows the employee count in parentheses.
        assertEquals("Сотрудники (2)", view<Toolbar>(R.id.toolbar).title)
        // Petrova without a descriptor gets the warning mark.
        Database.dao().run { updateUser(getUsers().last().apply { descriptor = ByteArray(0) }) }
        // UsersUpdateEvent makes the list rebind, which picks up the emptied descriptor.
        EventBus.getDefault().post(UsersUpdateEvent())
        assertTrue(pumpUntil(10) {
            rows().map { it.findViewById<View>(R.id.warning_icon).visibility } == listOf(View.GONE, View.VISIBLE)
        })

        val search = view<SearchView>(R.id.userSearchView)
        // An upper-case query finds the mixed-case name, so the search must ignore case.
        search.setQuery("PETR", false)
        assertTrue(pumpUntil(10) { names() == listOf("Petrova Anna Sergeevna") })
        EventBus.getDefault().post(UsersUpdateEvent()) // a sync's update keeps the search
        // A fixed wait rather than a poll, because the expected result equals the current one.
        pumpUntil(2) { false }
        assertEquals(listOf("Petrova Anna Sergeevna"), names())
        search.setQuery("", false)
        assertTrue(pumpUntil(10) { names().size == 2 })

        // Removes the second row's employee; both the list and the database must then hold only
        // the first.
        rows()[1].findViewById<View>(R.id.remove_button).performClick()
        assertTrue(pumpUntil(10) { names() == listOf("Ivanov Ivan Ivanovich") })
        assertEquals(ivanov, Database.dao().getUsers().single().userUid)

        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.exit, 0)
        assertTrue(pumpUntil(10) { screen() !is ActivityEmployeesList })
        // Leaving through the toolbar's exit item clears isUsersLogin.
        assertFalse(ApplicationSettings.isUsersLogin)
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi") // the tablet; the photo is checked as shown, at most 540x720dp
    fun aNewPhotoIsCheckedThenSentAndSavedWithItsDescriptor() {
        openEmployeesList()
        rows()[0].performClick()
        assertTrue(pumpUntil(10) { screen() is ActivityAddNewPeople })
        val edit = screen() as ActivityAddNewPeople
        assertTrue(pumpUntil(10) { view<TextView>(R.id.nameHolder).text.toString() == "Ivanov Ivan Ivanovich" })
        val before = Database.dao().getUserByUid(ivanov)!!.descriptor

        // Writes the picture to a temporary PNG and clears currentAvatarBitmap so the wait below
        // sees the new bitmap. It then hands the file's URI to onActivityResult with request code
        // 4 and presses save.
        fun give(picture: BufferedImage) {
            val file = File.createTempFile("photo", ".png").also { ImageIO.write(picture, "png", it) }
            edit.currentAvatarBitmap = null
            edit.onActivityResult(4, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            assertTrue(pumpUntil(10) { edit.currentAvatarBitmap != null })
            view<View>(R.id.save).performClick()
        }
        // A camera app writes the shot into the file it was handed and returns an empty result.
        HostApps.install(activity)
        // Clicking the image asks the camera app installed by HostApps for a shot, and
        // PhotoPathHolder.currentPhotoPath then names the file the test writes.
        view<View>(R.id.image).performClick()
        ImageIO.write(BufferedImage(600, 800, TYPE_INT_RGB), "png", File(PhotoPathHolder.currentPhotoPath!!))
        edit.currentAvatarBitmap = null
        // The result is an empty Intent, so the picture must be read from currentPhotoPath.
        edit.onActivityResult(4, Activity.RESULT_OK, Intent())
        assertTrue(pumpUntil(10) { edit.currentAvatarBitmap != null })
        // A blank 600x800 picture holds no face, so saving is refused with the no-faces toast.
        give(BufferedImage(600, 800, TYPE_INT_RGB))
        assertTrue(toast("На фото нет лиц"))

        // Petrova's face filling a 150x200 photo: too small a picture, refused and not sent.
        val petrova = ImageIO.read(File(server.data, "photos/petrova.png"))
        // The face image is drawn at offset 15,20 inside a 150x200 picture and is refused for low
        // resolution. No file starting with the UID may reach the server's photos folder.
        give(BufferedImage(150, 200, TYPE_INT_RGB).apply { createGraphics().drawImage(petrova, 15, 20, null) })
        assertTrue(toast("Слишком низкое разрешение фото"))
        assertFalse(File(server.data, "photos").list()!!.any { it.startsWith(ivanov) })

        // Petrova's small photo amid white: the face is too small, the crop is offered.
        give(BufferedImage(600, 800, TYPE_INT_RGB).apply {
            // A white 600x800 field with the face drawn at 240,320 leaves the face small in the
            // frame, so a crop is offered; its positive button accepts it.
            createGraphics().run { color = Color.WHITE; fillRect(0, 0, 600, 800); drawImage(petrova, 240, 320, null) }
        })
        assertTrue(pumpUntil(10) { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pumpUntil(2) { false }
        // Saving the cropped photo must produce the success toast, an uploaded file and a
        // descriptor that differs from the one read before.
        view<View>(R.id.save).performClick()

        assertTrue(toast("Фото добавлено"))
        assertTrue(File(server.data, "photos").list()!!.any { it.startsWith(ivanov) })
        assertFalse(before.contentEquals(Database.dao().getUserByUid(ivanov)!!.descriptor))
    }
}
