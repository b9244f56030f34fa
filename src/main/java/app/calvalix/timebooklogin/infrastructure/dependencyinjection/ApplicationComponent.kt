/*
 * Declares the Dagger component that supplies the objects built by ApplicationSetup to activities,
 * fragments, services and receivers, which the Android platform creates itself and so cannot
 * receive them through constructors. Each inject overload fills the @Inject members of the type it
 * names. ApplicationSetup takes a Context, so the module instance has to be handed to the
 * component's builder before any inject call can run.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection

import app.calvalix.timebooklogin.core.camera.googlecamera.CameraActivity
import app.calvalix.timebooklogin.platform.broadcast.receivers.AttachUsbReceiverActivity
import app.calvalix.timebooklogin.platform.broadcast.receivers.UsbPermissionGrantedReceiver
import app.calvalix.timebooklogin.platform.services.SyncServerIntentService
import app.calvalix.timebooklogin.platform.services.TrackIntentService
import app.calvalix.timebooklogin.view.ActivityAddNewPeople
import app.calvalix.timebooklogin.view.ActivityAdminEnter
import app.calvalix.timebooklogin.view.ActivityAdminPanel
import app.calvalix.timebooklogin.view.ActivityChooseTime
import app.calvalix.timebooklogin.view.ActivityFaceIdentification
import app.calvalix.timebooklogin.view.ActivityService
import app.calvalix.timebooklogin.view.ActivityCalvalixAccount
import app.calvalix.timebooklogin.view.ActivityCalvalixEnter
import app.calvalix.timebooklogin.view.ActivityUserFound
import app.calvalix.timebooklogin.view.ActivityUserNotFound
import app.calvalix.timebooklogin.view.BaseActivity
import app.calvalix.timebooklogin.view.MainActivity
import app.calvalix.timebooklogin.view.PromoPopupActivity
import app.calvalix.timebooklogin.view.fragments.DeviceSettingsFragment
import app.calvalix.timebooklogin.view.fragments.UserManagementFragment

import dagger.Component

import javax.inject.Singleton

@Component(modules = [ApplicationSetup::class])
@Singleton
interface ApplicationComponent {

    //Activities
    fun inject(usbAttachedActivity: AttachUsbReceiverActivity)
    /**
     * Dagger chooses the overload by the argument's static type, so a subclass passed through this
     * overload gets only the fields that BaseActivity declares.
     */
    fun inject(baseActivity: BaseActivity)
    fun inject(activity: MainActivity)
    fun inject(activity: ActivityChooseTime)
    fun inject(activity: ActivityAddNewPeople)
    fun inject(activity: ActivityFaceIdentification)
    fun inject(activity: ActivityCalvalixAccount)
    fun inject(activity: ActivityUserFound)
    fun inject(activity: ActivityUserNotFound)
    fun inject(activity: ActivityAdminEnter)
    fun inject(activity: ActivityService)
    fun inject(activity: ActivityAdminPanel)
    fun inject(activity: ActivityCalvalixEnter)
    fun inject(activity: PromoPopupActivity)

    //Fragments
    fun inject(fragment: DeviceSettingsFragment)
    fun inject(fragment: UserManagementFragment)
    fun inject(service: TrackIntentService)

    fun inject(service: SyncServerIntentService)
    fun inject(cameraActivity: CameraActivity)
    fun inject(broadcastReceiver: UsbPermissionGrantedReceiver)
}
