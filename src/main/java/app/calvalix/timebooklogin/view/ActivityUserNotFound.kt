/*
 * Shows the rejection screen that follows a failed identification or mark. onCreate reads the
 * identification state and track type from the arguments, and onViewCreated then uses them. The
 * view setup may play a sound, fills a description and a solution text for that state, may play an
 * animation and stamps the current time. The close button leads to face identification again after
 * a liveness failure, and to the main view otherwise. Each onResume starts a five-second coroutine
 * on a dedicated single-thread dispatcher that returns to the main view, and onDestroy cancels the
 * job and closes that dispatcher.
 */
package app.calvalix.timebooklogin.view

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.IdentificationState
import app.calvalix.timebooklogin.core.constants.RecognitionType
import app.calvalix.timebooklogin.core.constants.TrackType

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

import kotlin.coroutines.CoroutineContext

class ActivityUserNotFound : BaseActivity(), CoroutineScope {

    companion object {
        /**
         * Attaches the bundle only when it is non-null; onCreate reads the
         * "final_indefication_state" and "type" keys from it.
         */
        fun newInstance(args: Bundle? = null) = ActivityUserNotFound().apply {
            args?.let { arguments = it }
        }

        /**
         * Equals 5000 ms, the wait before the screen returns to the main view by itself.
         */
        private const val AUTO_CLOSE_DELAY = 1000L * 5
    }

    /**
     * Set in onCreate and read both by initViews, for the texts, and by the close button, to
     * choose where it navigates.
     */
    private var lastIndeficationState: IdentificationState? = null

    /**
     * Stays 0 when the "type" argument is absent; any value other than TrackType.IN sends a retry
     * to the out-direction identification.
     */
    private var mTrackType: Int = 0

    /**
     * Parent of every coroutine launched in this scope, so cancelling it in onDestroy also stops a
     * pending auto-close.
     */
    private val mScopeJob: Job = Job()
    /**
     * One single-thread dispatcher per screen; onDestroy cancels mScopeJob's coroutines and closes
     * it.
     */
    private val closingDispatcher = newSingleThreadContext("ActivityUserNotFoundClosingThread")

    /**
     * Combines the dispatcher and the job, so launch runs on the dedicated thread and is cancelled
     * together with mScopeJob.
     */
    override val coroutineContext: CoroutineContext
        get() = closingDispatcher + mScopeJob

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.activity_user_not_found, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ApplicationMain.mainActivity()?.supportActionBar?.hide()

        // озвучка
        if (app.calvalix.timebooklogin.core.config.ApplicationSettings.isMarkSounds) {
            // The sound is played only when the mark-sounds setting is on, and it starts before
            // the texts are filled.
            playBeep()
        }
        // Relies on onCreate having stored the state already, which the lifecycle order ensures.
        initViews(lastIndeficationState)
        // The !! throws if the inflated layout has no close button.
        getView()
            ?.findViewById<MaterialButton>(R.id.close)!!
            .setOnClickListener {
                // Only a liveness failure offers a retry; initViews also relabels the button for
                // this case.
                if (lastIndeficationState == IdentificationState.LIVENESS_NOT_PASSED) {
                    if (mTrackType == TrackType.IN) {
                        viewNavigator.navigateToFaceIdentificationViewTypeIn(
                            app.calvalix.timebooklogin.core.config.ApplicationSettings.isNeedToLivelinessValidate && ("ONE_C" == "ONE_C")
                        )
                    } else {
                        viewNavigator.navigateToFaceIdentificationViewTypeOut(
                            app.calvalix.timebooklogin.core.config.ApplicationSettings.isNeedToLivelinessValidate && ("ONE_C" == "ONE_C")
                        )
                    }
                } else {
                    // Every other state, including null, leaves the screen for the main view.
                    viewNavigator.navigateToMainView()
                }
            }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give 0, which is passed to fromInt.
        lastIndeficationState = IdentificationState.fromInt(arguments?.getInt("final_indefication_state") ?: 0)
        mTrackType = arguments?.getInt("type") ?: 0
    }

    /**
     * Each branch writes the description and solution views. USER_FINDED writes nothing unless the
     * mode is QR_WITH_FACE, and unmatched or null states also keep the layout's own text.
     */
    private fun initViews(lastIdentificationState: IdentificationState?) {
        when (lastIdentificationState) {
            IdentificationState.BEFORE_DETECTION -> {
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    getString(R.string.face_not_detected_solution)
                // The description depends on the recognition mode: DEFAULT_FACE shows the
                // face-not-detected string, and any other mode shows the QR message.
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    if (app.calvalix.timebooklogin.core.config.ApplicationSettings.recoType == RecognitionType.DEFAULT_FACE) getString(
                        R.string.face_not_detected
                    ) else "QR-код не найден или не верный"
            }
            IdentificationState.FACE_DETECTED -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    getString(R.string.liveness_not_passed)
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    getString(R.string.liveness_not_passed_solution)
            }
            IdentificationState.LIVENESS_PASSED -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    getString(R.string.biometrics_not_builded)
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    getString(R.string.biometrics_not_builded_solution)
            }
            IdentificationState.LIVENESS_NOT_PASSED -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    "Проверка на живость не пройдена"
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    getString(R.string.liveness_not_passed_solution)
                // The relabelled button matches the retry path in the click handler.
                getView()?.findViewById<MaterialButton>(R.id.close)!!.text = "Повторить"
            }
            IdentificationState.USER_NOT_FOUND_BY_MARK_REQUEST -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    "Отметка не принята!"
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    "Данным QR-кодом не доступна отметка на этом устройстве"
            }
            IdentificationState.QR_NOT_FOUND -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    "Отметка не принята!"
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    "Данный QR-код отсутствует в базе устройства"
            }
            IdentificationState.REQUEST_FAILED -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    "Отметка не принята!"
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    "Отсутствует подключение к интернету"
            }
            IdentificationState.BUILD_BIOMETRICS_COMPLETE -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    "Отметка не принята!"
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    "Повторите попытку или обратитесь к ответственному сотруднику!"
            }
            IdentificationState.USER_FINDED -> {
                if (app.calvalix.timebooklogin.core.config.ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE) {
                    getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                        getString(R.string.face_not_detected)
                    getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                        getString(R.string.face_not_detected_solution)
                }
            }
            IdentificationState.USER_FIRED -> {
                getView()?.findViewById<TextView>(R.id.problem_description)!!.text =
                    "Отметка не принята!"
                getView()?.findViewById<TextView>(R.id.problem_solution)!!.text =
                    "QR-код недействителен"
            }
            else -> {
            }
        }

        // The animation is shown and played only when the setting is on; otherwise it is set to
        // GONE so it takes no layout space.
        if (app.calvalix.timebooklogin.core.config.ApplicationSettings.isMarkAnimations) {
            getView()?.findViewById<LottieAnimationView>(R.id.image2)!!.visibility = View.VISIBLE
            getView()?.findViewById<LottieAnimationView>(R.id.image2)!!.playAnimation()
        } else {
            getView()?.findViewById<LottieAnimationView>(R.id.image2)!!.visibility = View.GONE
        }

        // Produces hours:minutes on the first line and day.month.year on the second.
        val sdf = SimpleDateFormat("HH:mm\ndd.MM.yyyy")
        // Uses the configured time zone rather than the device default. The timestamp goes to
        // Date, which takes milliseconds.
        sdf.timeZone = TimeZone.getTimeZone(app.calvalix.timebooklogin.core.config.ApplicationSettings.timeZone)
        val currentDateAndTime: String = sdf.format(Date(TimeProvider.getUnixTimestampFull()))

        getView()?.findViewById<TextView>(R.id.time)!!.text = currentDateAndTime
    }

    override fun onResume() {
        super.onResume()
        // A new auto-close timer is started on every resume.
        closeActivityAfterDelay()
    }

    override fun onStop() {
        super.onStop()
        // Any exception from stopping or releasing is ignored.
        try {
            mPlayer.stop()
            mPlayer.release()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first ends a pending delay; closing the dispatcher afterwards frees its
        // thread.
        mScopeJob.cancel()
        closingDispatcher.close()
    }

    private fun closeActivityAfterDelay() = launch(coroutineContext) {
        delay(ActivityUserNotFound.AUTO_CLOSE_DELAY)
        // The delay runs on closingDispatcher's thread, so navigation is posted back to the UI
        // thread.
        runOnUiThread {
            viewNavigator.navigateToMainView()
        }
    }

    /**
     * Replaced by each playBeep call and released in onStop.
     */
    private var mPlayer = MediaPlayer()

    private fun playBeep() {
        // The previous player is stopped and released before a new one takes its place. Any
        // failure here is swallowed, so the sound is simply not heard.
        try {
            mPlayer.stop()
            mPlayer.release()
            mPlayer = MediaPlayer()
            val afd: AssetFileDescriptor = requireContext().assets.openFd("newopen2.mp3")
            // The offset and length locate the mp3's bytes inside the file that the descriptor
            // refers to.
            val offset: Long = afd.startOffset
            val length: Long = afd.length
            mPlayer.setDataSource(afd.fileDescriptor, offset, length)
            afd.close()
            // A synchronous prepare blocks the calling thread until playback is ready.
            mPlayer.prepare()
            mPlayer.start()
        } catch (e: Exception) {
        }
    }
}
