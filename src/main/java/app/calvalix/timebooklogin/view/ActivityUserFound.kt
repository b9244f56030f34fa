/*
 * Screen shown after a person is recognized: it reads the mark id, user uuid, track type, name and
 * photo URL from its arguments in onCreate, then in onViewCreated resolves the user and fills in
 * the avatar, greeting and clock. The user comes from a stored mark, or from UserHolder when the
 * mark id is -1. Depending on settings, the mark is either submitted at once or left for the pass
 * and cancel buttons. onStart starts a timeout coroutine that ends in onCompleteActivity.
 * closeView, guarded by the finished flag, navigates back to the main view once and clears
 * UserHolder.user.
 */
package app.calvalix.timebooklogin.view

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.GlideApp
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.TrackType
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.infrastructure.UserHolder
import app.calvalix.timebooklogin.infrastructure.events.UserDetectedEvent
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class ActivityUserFound : BaseActivity() {

    /**
     * Replaced on every playBeep call and released in onStop.
     */
    private var player: MediaPlayer = MediaPlayer()

    private var mUserUuid: String = ""
    private var mPhotoUrl: String = ""
    private var mName: String? = null
    private var mTrackType: Int = 0
    private var mTimeoutTask: Job? = null
    private var mUser: User? = null
    /**
     * -1 means the user id comes from mUserUuid rather than from a stored mark; it is 0 when the
     * argument is absent.
     */
    private var mMarkId: Long = 0
    /**
     * Set by the first closeView call so that later calls from the timeout, a tap, a button or
     * onStop do nothing.
     */
    var finished = false

    @Inject
    lateinit var markRepository: IMarkRepository

    @Inject
    lateinit var userAvatarRepository: IUserAvatarRepository

    /**
     * Holds the last avatar Glide delivered, or null after a failed load; written only by
     * mImageLoadListener.
     */
    var currentAvatarBitmap: Bitmap? = null

    /**
     * Stops and releases the previous player before building a new one, so repeated beeps do not
     * hold several players. The asset is opened through a descriptor with its offset and length
     * because it sits inside the packaged assets. Any failure, such as a missing asset, is
     * swallowed and the screen continues silently.
     */
    private fun playBeep() {
        try {
            player.stop()
            player.release()
            player = MediaPlayer()
            val descriptor = requireContext().assets.openFd("newopen.mp3")
            val start = descriptor.startOffset
            val length = descriptor.length
            player.setDataSource(descriptor.fileDescriptor, start, length)
            // MediaPlayer keeps its own reference after setDataSource, so the asset descriptor can
            // be closed before prepare.
            descriptor.close()
            player.prepare()
            player.start()
        } catch (e: Exception) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_user_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ApplicationMain.mainActivity()?.supportActionBar?.hide()

        view.findViewById<ImageView>(R.id.image).isVisible =
            ApplicationSettings.isNeedToShowPhotoAfterFound

        // Stays empty when the mark lookup finds nothing or throws, which sends control to the
        // empty-id branch below.
        var userId = ""
        if (mMarkId == -1L) {
            userId = mUserUuid
        } else {
            try {
                val found = Database.dao().getMarkById(mMarkId)
                userId = found?.userUid ?: ""
            } catch (e: Exception) {
                log.e("ActivityUserFound", e)
            }
        }

        if (ApplicationSettings.isMarkSounds) {
            playBeep()
        }

        if (userId.isNotEmpty()) {
            // The held user is reused only for a mark-less detection whose uid matches; otherwise
            // the database is queried, and that can return null.
            val user =
                if (mMarkId == -1L && UserHolder.user != null && UserHolder.user?.userUid == userId) {
                    UserHolder.user
                } else {
                    Database.dao().getUserByUid(userId)
                }
            mUser = user

            // An unknown user closes the screen only when extended search is off and employee sync
            // is on; otherwise initFields falls back to the name and photo URL from the arguments.
            if (user == null) {
                if (!ApplicationSettings.isExtendedSearch && ApplicationSettings.syncEmployees) {
                    ApplicationMain.mainActivity()?.finishFragment()
                    return
                }
            }

            initFields()

        } else {
            // An empty user id closes the screen when employees are synced; otherwise the screen
            // still shows the data passed in the arguments.
            if (ApplicationSettings.syncEmployees) {
                ApplicationMain.mainActivity()?.finishFragment()
                return
            } else {
                initFields()
            }
        }
        if (ApplicationSettings.isPassAndCancelButtonsVisible) {
            view.findViewById<MaterialButton>(R.id.cancel_button).setOnClickListener {
                onCancelLogin()
            }
            view.findViewById<MaterialButton>(R.id.submit_button).setOnClickListener {
                onSubmitByUser()
            }
        } else {
            // When the pass and cancel buttons are hidden, the mark is submitted as soon as the
            // view is created, so the timeout path never deletes it with onCancelLogin.
            submitUserPass()
            view.findViewById<MaterialButton>(R.id.cancel_button).isVisible = false
            view.findViewById<MaterialButton>(R.id.submit_button).isVisible = false
        }
        // A tap anywhere closes the screen without submitting or deleting the mark, so the mark is
        // left as it was.
        view.findViewById<ConstraintLayout>(R.id.rootroot).setOnClickListener {
            closeView()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ApplicationMain.appComponent()?.inject(this)

        // Missing arguments leave the defaults: mark id 0, empty uuid, name and photo URL, and
        // track type 0.
        mMarkId = arguments?.getLong("markId") ?: 0

        mUserUuid = arguments?.getString("userUuid") ?: ""
        mTrackType = arguments?.getInt("type") ?: 0
        mName = arguments?.getString("name") ?: ""
        mPhotoUrl = arguments?.getString("photo_url") ?: ""
    }

    /**
     * The timeout is cancelled first so onCompleteActivity cannot submit or delete the mark after
     * the screen has stopped.
     */
    override fun onStop() {
        mTimeoutTask?.cancel()

        super.onStop()
        closeView()

        try {
            player.stop()
            player.release()
        } catch (e: Exception) {

        }
    }

    override fun onStart() {
        super.onStart()

        // Close the screen automatically once the configured timeout elapses
        mTimeoutTask = CommonWorkCoroutineScope.instance().launch {
            // The setting is in milliseconds, since it is passed to delay. The Job is kept so
            // onStop can cancel it.
            delay(ApplicationSettings.successScreenCloseTimeout.toLong())
            onCompleteActivity()
        }
    }

    /**
     * Removes the pending mark by mMarkId before leaving, so a cancelled detection leaves no
     * record.
     */
    private fun onCancelLogin() {
        markRepository.deleteUserMark(mMarkId)
        closeView()
    }

    /**
     * Example: with auto-send on and the buttons hidden, neither branch runs and only closeView is
     * called.
     */
    private fun onCompleteActivity() {
        // With the buttons visible, the mark is submitted on timeout with auto-send on and deleted
        // with auto-send off. With the buttons hidden it was already submitted and is kept.
        if (ApplicationSettings.isAutoSendMarkAvailable) {
            if (ApplicationSettings.isPassAndCancelButtonsVisible){
                onSubmitByUser()
            }
        }
        if (!ApplicationSettings.isAutoSendMarkAvailable && ApplicationSettings.isPassAndCancelButtonsVisible) {
            onCancelLogin()
        }
        closeView()
    }

    private fun onSubmitByUser() {
        submitUserPass()
        closeView()
    }

    /**
     * The submit runs in the background and its errors are only printed. The UserDetectedEvent is
     * posted right away, without waiting for the submit, and only when a user was resolved.
     */
    private fun submitUserPass() {
        CommonWorkCoroutineScope.instance().launch {
            try {
                markRepository.submitUserMark(mMarkId)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        try{
            mUser?.let {
                EventBus.getDefault().post(UserDetectedEvent(it))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun closeView() {
        if (finished)
            return
        finished = true

        viewNavigator.navigateToMainView()
        // Clearing the held user means the next mark-less detection will not reuse this user.
        UserHolder.user = null
    }

    /**
     * The avatar source is chosen in order: the resolved user's stored avatar file, then the
     * argument photo URL, then the stub drawable. Caching is disabled so that a changed avatar is
     * always reloaded. The shown name is the user's full name or removeSecondName of it, or else
     * the name from the arguments.
     */
    private fun initFields() {
        var nameString = mName
        mUser?.let { user ->

            GlideApp.with(this).asBitmap().load(
                userAvatarRepository.getUserAvatarFile(user.userUid!!)
            ).diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.stub_user).skipMemoryCache(true).listener(mImageLoadListener)
                .into(requireView().findViewById(R.id.image))

            nameString = if (ApplicationSettings.isSecondNameVisible) {
                user.name
            } else {
                removeSecondName(user.name)
            }
        } ?: kotlin.run {
            if (mPhotoUrl.isNotEmpty()) {
                GlideApp.with(this).asBitmap().load(mPhotoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.stub_user)
                    .skipMemoryCache(true).listener(mImageLoadListener)
                    .into(requireView().findViewById(R.id.image))
            } else {
                GlideApp.with(this).asBitmap().load(R.drawable.stub_user)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.stub_user)
                    .skipMemoryCache(true).listener(mImageLoadListener)
                    .into(requireView().findViewById(R.id.image))
            }
        }

        ShortLogs.add("Распознан $nameString")


        if (ApplicationSettings.isMarkAnimations) {
            requireView().findViewById<ImageView>(R.id.image).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.image2).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.image2).playAnimation()
        } else {
            requireView().findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.image2).visibility = View.GONE
        }

        // With no name, the plain phrases without a placeholder are used; otherwise the template
        // gets the name. Any track type other than IN gets the goodbye text.
        if (nameString.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.titleText).text = if (mTrackType == TrackType.IN) {
                getHelloFormatEmpty()
            } else {
                getGoodBuyFormatEmpty()
            }
        }else{
            requireView().findViewById<TextView>(R.id.titleText).text = if (mTrackType == TrackType.IN) {
                String.format(getHelloFormat(), nameString)
            } else {
                String.format(getGoodBuyFormat(), nameString)
            }
        }


        requireView().findViewById<TextView>(R.id.textTime).text = getString(R.string.welcome)
        requireView().findViewById<TextView>(R.id.titleText).setTextColor(
            resources.getColor(
                if (mTrackType == TrackType.IN) R.color.colorAccent else R.color.colorPrimary
            )
        )
        // Shows hours and minutes on the first line and the date on the second, in the configured
        // time zone. The TimeProvider value is used as epoch milliseconds.
        val sdf = SimpleDateFormat("HH:mm\ndd.MM.yyyy")
        sdf.timeZone = TimeZone.getTimeZone(ApplicationSettings.timeZone)
        requireView().findViewById<TextView>(R.id.time).text =
            sdf.format(Date(TimeProvider.getUnixTimestampFull()))
    }

    /**
     * Drops everything up to and including the first space: "A B C" gives "B C". With no space,
     * indexOf gives -1, so substring(0) keeps the whole name. Null gives "".
     */
    private fun removeSecondName(name: String?): String {
        return name?.substring(name.indexOf(' ') + 1) ?: ""
    }

    /**
     * Both callbacks return false so Glide still puts the result or the error drawable into the
     * ImageView.
     */
    private val mImageLoadListener: RequestListener<Bitmap> = object : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            currentAvatarBitmap = null
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            currentAvatarBitmap = resource
            return false
        }
    }

    /**
     * Picks the greeting by hour in the configured zone: 1–10 morning, 11–16 day, 17–22 evening,
     * 23 and 0 night. For example, hour 16 gives the day template and hour 17 the evening one. The
     * "%s" fallback would show only the name.
     */
    private fun getHelloFormat(): String {
        val c = Calendar.getInstance()
        c.timeInMillis = TimeProvider.getUnixTimestampFull()
        c.timeZone = TimeZone.getTimeZone(ApplicationSettings.timeZone)
        val timeOfDay = c[Calendar.HOUR_OF_DAY]
        if (timeOfDay >= 1 && timeOfDay < 11) {
            return getString(R.string.good_morning_template)
        } else if (timeOfDay >= 11 && timeOfDay < 17) {
            return getString(R.string.good_day_template)
        } else if (timeOfDay >= 17 && timeOfDay < 23) {
            return getString(R.string.good_evening_template)
        } else if (timeOfDay >= 23 && timeOfDay < 24) {
            return getString(R.string.good_night_template)
        } else if (timeOfDay >= 0 && timeOfDay < 1) {
            return getString(R.string.good_night_template)
        }
        return "%s"
    }

    private fun getGoodBuyFormat(): String {
        return getString(R.string.good_bye_template)
    }

    /**
     * Uses the same hour buckets as getHelloFormat but returns fixed phrases without a name
     * placeholder.
     */
    private fun getHelloFormatEmpty(): String {
        val c = Calendar.getInstance()
        c.timeInMillis = TimeProvider.getUnixTimestampFull()
        c.timeZone = TimeZone.getTimeZone(ApplicationSettings.timeZone)
        val timeOfDay = c[Calendar.HOUR_OF_DAY]
        if (timeOfDay >= 1 && timeOfDay < 11) {
            return "Доброе утро"
        } else if (timeOfDay >= 11 && timeOfDay < 17) {
            return "Добрый день"
        } else if (timeOfDay >= 17 && timeOfDay < 23) {
            return "Добрый вечер"
        } else if (timeOfDay >= 23 && timeOfDay < 24) {
            return "Доброй ночи"
        } else if (timeOfDay >= 0 && timeOfDay < 1) {
            return "Доброй ночи"
        }
        return ""
    }

    private fun getGoodBuyFormatEmpty(): String {
        return "До свидания"
    }

    companion object{
        /**
         * Arguments are set only when given; otherwise onCreate falls back to its defaults,
         * including mark id 0.
         */
        fun newInstance(args: Bundle? = null) = ActivityUserFound().apply {
            if (args != null) {
                arguments = args
            }
        }
    }

}
