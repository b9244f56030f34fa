/*
 * Creates the app's long-lived service objects once, in a fixed order, and hands them to Dagger
 * through provider methods. The constructor installs the default EventBus and builds the device
 * clients, repositories, API client and user checker, passing each into the ones that need it. It
 * then starts background setup on the shared coroutine scope. That setup initializes JodaTime and
 * the database first, then runs the repository, face-engine and credential jobs at the same time.
 * Most providers return fields built in the constructor, so every injection site shares those
 * instances. Two providers build new objects, which Dagger then caches.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection

import android.content.Context
import android.util.Base64

import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.DbHealthLogger
import app.calvalix.timebooklogin.core.camera.dlib.DlibFaceInitializer
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceEngineInitializer
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceProcessor
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsUserChecker
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.config.FirebaseRemoteSettingsClient
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.core.database.remote.CalvalixDatabaseUpdateManager
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.core.interfaces.IFaceRecognizer
import app.calvalix.timebooklogin.core.interfaces.IUserChecker
import app.calvalix.timebooklogin.infrastructure.DeviceInfoManager
import app.calvalix.timebooklogin.infrastructure.api.login.ServerApiClient
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceClientBase
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager
import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.repositories.MarkPhotoRepository
import app.calvalix.timebooklogin.repositories.MarkRepository
import app.calvalix.timebooklogin.repositories.UserAvatarRepository
import app.calvalix.timebooklogin.repositories.UserRepository
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository
import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository
import app.calvalix.timebooklogin.view.ViewNavigator
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator

import dagger.Module
import dagger.Provides

import java.io.UnsupportedEncodingException
import java.util.concurrent.Executors

import javax.inject.Singleton

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import net.danlew.android.joda.JodaTimeAndroid

import org.greenrobot.eventbus.EventBus

@Module
class ApplicationSetup(private val applicationContext: Context) {
    private val mUsbClient: UsbClient
    private val mLocationManager: LocationManager
    private val mBluetoothClient: BluetoothClientLib
    private val mServerApiClient: IServerApiClient
    private val mUserAvatarRepository: IUserAvatarRepository
    private val mMarkPhotoRepository: MarkPhotoRepository
    private val mMarkRepository: MarkRepository
    private val mUserRepository: IUserRepository
    private val mDeviceManager: DeviceManager
    private val mViewNavigator: IViewNavigator
    private var mFirebaseRemoteSettingsClient: FirebaseRemoteSettingsClient
    private val mUserChecker: VisionLabsUserChecker
    private val dbHealthLogger: DbHealthLogger

    init {
        val builder = EventBus.builder()
        // EventBus runs background and async event delivery on this fixed pool of ten threads.
        // installDefaultEventBus throws if a default bus already exists, so this module can be
        // built only once per process.
        builder.executorService(Executors.newFixedThreadPool(10))
        builder.installDefaultEventBus()
        dbHealthLogger = DbHealthLogger(applicationContext)
        mUsbClient = UsbClient(applicationContext)
        mLocationManager = LocationManager(applicationContext)
        mBluetoothClient = BluetoothClientLib(applicationContext)

        // The one photo repository, rooted in the app's private files directory, is shared by the
        // API client and the mark repository.
        mMarkPhotoRepository = MarkPhotoRepository(applicationContext.filesDir.path)
        mDeviceManager = DeviceManager(listOf(mUsbClient, mBluetoothClient), applicationContext)
        mViewNavigator = ViewNavigator()

        mServerApiClient = ServerApiClient(mMarkPhotoRepository, DeviceInfoManager(applicationContext), mLocationManager)
        // This must come after mServerApiClient is assigned, because provideLoginApiClient only
        // reads that field. Called any earlier, it would get null.
        mUserAvatarRepository = UserAvatarRepository(applicationContext.getFilesDir().getPath(), provideLoginApiClient())
        mUserRepository = UserRepository(mUserAvatarRepository, dbHealthLogger)
        mUserChecker = VisionLabsUserChecker(mUserRepository)
        // The mark repository gets the same checker instance that provideUserChecker hands out.
        mMarkRepository = MarkRepository(mMarkPhotoRepository, mServerApiClient, mUserChecker, dbHealthLogger)
        mFirebaseRemoteSettingsClient = FirebaseRemoteSettingsClient()

        // This runs last so that every field the background jobs touch is already set. The
        // constructor returns without waiting for those jobs.
        asyncInitializeFields()
    }

    private fun asyncInitializeFields() {
        CommonWorkCoroutineScope.instance().launch {
            // This job is awaited before the others are created, so they run only after JodaTime
            // and the database are ready. start() does nothing on a Deferred that is already
            // running.
            initializeThirdPartyComponents().let {
                it.start()
                it.await()
            }

            val initJobsList = mutableListOf(
                (mUserRepository as UserRepository).initialize(),
                VisionLabsFaceEngineInitializer(applicationContext).initialize(),
                DlibFaceInitializer(applicationContext).initialize(),
                initializeCreditals()
            )

            // All four jobs are started before any is awaited, so they run concurrently. The
            // launch finishes only when every one of them has finished.
            initJobsList.forEach { job ->
                job.start()
            }

            // await rethrows a job's exception, which ends this coroutine before the remaining
            // jobs are awaited.
            initJobsList.forEach { job ->
                job.await()
            }
        }
    }

    private fun initializeThirdPartyComponents(): Deferred<Unit> {
        return CommonWorkCoroutineScope.instance().async {
            JodaTimeAndroid.init(applicationContext)
            Database.init(applicationContext, "app-database")
        }
    }

    // Stores the Basic auth header used for API requests
    private fun initializeCreditals(): Deferred<Unit> {
        return CommonWorkCoroutineScope.instance().async {
            try {
                val credentials = "API_USER:API_PASSWORD"
                val base64EncryptedCreditals =
                    "Basic ${Base64.encodeToString(credentials.toByteArray(charset("UTF-8")), Base64.DEFAULT)}".trim()
                // The token is written to shared settings rather than returned, so readers of
                // ApplicationSettings.token see it only after this job has run.
                ApplicationSettings.token = base64EncryptedCreditals
            } catch (e: UnsupportedEncodingException) {
                log.e("ApplicationSetup", e)
            }
        }
    }

    /**
     * Anything that asks for the DeviceClientBase abstraction gets the Bluetooth client, not the
     * USB client.
     */
    @Singleton
    @Provides
    fun provideDeviceClientBase(): DeviceClientBase = mBluetoothClient

    @Singleton
    @Provides
    fun provideBluetoothClient(): BluetoothClientLib = mBluetoothClient

    @Singleton
    @Provides
    fun provideViewNavigator(): IViewNavigator = mViewNavigator

    @Singleton
    @Provides
    fun provideLocationManager(): LocationManager = mLocationManager

    @Provides
    @Singleton
    fun provideUsbContext(): DeviceManager {
        return mDeviceManager
    }

    @Provides
    @Singleton
    fun provideUsbClient(): UsbClient {
        return mUsbClient
    }

    @Provides
    @Singleton
    fun provideUserChecker(): IUserChecker {
        return mUserChecker
    }

    @Provides
    @Singleton
    fun provideUserRepository(): IUserRepository {
        return mUserRepository
    }

    @Provides
    @Singleton
    fun provideMarkRepository(): IMarkRepository {
        return mMarkRepository
    }

    @Provides
    @Singleton
    fun provideUserAvatarRepository(): IUserAvatarRepository {
        return mUserAvatarRepository
    }

    @Provides
    @Singleton
    fun provideRemoteConfigClient(): FirebaseRemoteSettingsClient {
        return mFirebaseRemoteSettingsClient
    }

    @Singleton
    @Provides
    fun provideLoginApiClient(): IServerApiClient = mServerApiClient

    @Singleton
    @Provides
    fun provideDbHealthLogger(): DbHealthLogger = dbHealthLogger

    @Singleton
    @Provides
    fun provideDatabaseUpdateManager(markRepository: IMarkRepository, userAvatarRepository: IUserAvatarRepository): IDatabaseUpdateManager =
        CalvalixDatabaseUpdateManager(
            provideLoginApiClient(),
            applicationContext,
            markRepository,
            userAvatarRepository,
            provideDbHealthLogger()
        )

    @Singleton
    @Provides
    fun provideFaceRecognizer(visionLabsFaceProcessor: VisionLabsFaceProcessor): IFaceRecognizer =
        visionLabsFaceProcessor

    @Singleton
    @Provides
    fun provideLabsFaceProcessor(): VisionLabsFaceProcessor {
        return VisionLabsFaceProcessor()
    }
}
