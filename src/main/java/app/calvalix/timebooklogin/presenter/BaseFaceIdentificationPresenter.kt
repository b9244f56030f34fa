/*
 * Turns camera frames into a time mark for one person, found by face, by QR code, or by both.
 * processData is the per-frame entry point. It can run the subclass liveness check first. It then
 * either builds a face descriptor and hands it to processAnalysis for a local or extended search,
 * or scans a QR code. In QR-with-face mode it pairs the QR user with a later face frame. Results
 * leave through LiveData signals and calls on the view. The mutable fields carry one session's
 * state between frames, and onResume resets most of them together.
 */
package app.calvalix.timebooklogin.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Size

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData

import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.BuildConfig
import app.calvalix.timebooklogin.convertToByteArray
import app.calvalix.timebooklogin.getPx
import app.calvalix.timebooklogin.rgbaToBitmap
import app.calvalix.timebooklogin.validateUUID
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.camera.FrameWrapper
import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis
import app.calvalix.timebooklogin.core.camera.utils.FrameFaceValidator
import app.calvalix.timebooklogin.core.camera.utils.FrameValidationType
import app.calvalix.timebooklogin.core.camera.visionlabs.UserDetect
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.AppType
import app.calvalix.timebooklogin.core.constants.IdentificationState
import app.calvalix.timebooklogin.core.constants.RecognitionType
import app.calvalix.timebooklogin.core.interfaces.IFaceRecognizer
import app.calvalix.timebooklogin.core.interfaces.IUserChecker
import app.calvalix.timebooklogin.infrastructure.api.login.models.EmployeeUuidError
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager
import app.calvalix.timebooklogin.infrastructure.utils.Utils
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import app.calvalix.timebooklogin.view.FrameFaceStatus
import app.calvalix.timebooklogin.view.LivenessResultHolder
import app.calvalix.timebooklogin.view.interfaces.IFaceIdentificationView

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.calvalix.common.model.Rect

import java.nio.ByteBuffer

import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.newFixedThreadPoolContext

/**
 * Subclasses provide liveness checking and brightness alignment. type is passed unchanged into
 * every mark this class creates. previewSize is the size used to rebuild bitmaps from raw RGBA
 * byte frames, so those arrays must hold previewSize.width * previewSize.height * 4 bytes. If
 * mFaceRecognizerDlib is null, extended search gets no analysis and each frame counts as faceless.
 */
abstract class BaseFaceIdentificationPresenter(private val mMarkRepository: IMarkRepository,
                                               private val mFaceComparator: IUserChecker,
                                               val type: Int,
                                               private val mFaceRecognizer: IFaceRecognizer,
                                               private val mFaceRecognizerDlib: IFaceRecognizer?,
                                               private val mLocationManager: LocationManager,
                                               private val previewSize: Size,
        protected val baseView: IFaceIdentificationView) : BaseObservable(), CoroutineScope {

    /**
     * Built on first use, which is the first scanQR call, with ML Kit's default barcode options.
     */
    val qrScanner: BarcodeScanner by lazy { BarcodeScanning.getClient() }

    /**
     * Parent job of this scope's coroutine context. Cancelling it in onPause also cancels every
     * coroutine started in this scope. A cancelled job stays cancelled.
     */
    protected val mScopeJob: Job = Job()

    /**
     * Fired with null; observers only react to the emission itself.
     */
    val showAdminSignal = MutableLiveData<Any?>()
    /**
     * Carries the ID returned by addUserMark when a mark was created locally and the location rule
     * allows showing it.
     */
    val showPassViewByMarkIdSignal = MutableLiveData<Long>()
    /**
     * Carries the user returned by a server-side mark request (trySendMark) after it has been
     * marked or saved locally.
     */
    val showPassViewByMarkUserSignal = MutableLiveData<User>()
    /**
     * Normally only moves forward, through updateIndeficationState.
     */
    val currentCheckState = MutableLiveData<IdentificationState>()
    /**
     * Posted from processData's catch block so the screen can restart the attempt.
     */
    val restartSignal = MutableLiveData<Any?>()

    /**
     * Set true only around processAnalysis in extended search mode, then back to false. The
     * private setter notifies data binding on every assignment.
     */
    @get:Bindable
    var staticProgressVisible = false
        private set(newValue) {
            field = newValue
            notifyPropertyChanged(BR.staticProgressVisible)
        }

    /**
     * Read once when the presenter is built; later changes to the setting do not show until a new
     * presenter exists.
     */
    @get:Bindable
    val blackViewVisible = !ApplicationSettings.isNeedShowStream

    /**
     * Read once at construction. True only for the ONE_C flavor with additional validation
     * enabled.
     */
    @get:Bindable
    val scannerViewVisible = BuildConfig.FLAVOR == "ONE_C" && ApplicationSettings.isAdditionalValidation

    /**
     * Copied from onResume. It decides whether frames go through checkLivenees and whether
     * liveness states are reported.
     */
    protected var mNeedToLivelinessValidate = false

    /**
     * Set just before trySendMark and cleared right after it, on early exits, and in the catch
     * block. A second frame or QR result that arrives meanwhile returns without sending.
     */
    var sendingMarkRequest = false

    /**
     * Dlib descriptors collected over the first 500 ms of tracking in extended search. The whole
     * list goes to getUsersGlobal at once.
     */
    var descriptors = mutableListOf<FloatArray>()
    /**
     * 0 means no face has passed validation yet in extended search. The first green frame stores
     * the current wall-clock milliseconds here.
     */
    var startFaceTrackingTime = 0L
    /**
     * Counts consecutive DEFAULT_FACE frames with no face analysis. Starts at 1 and is reset to 1
     * on each analysed frame. QR modes only increment it.
     */
    var clearFrameCounter = 1
    /**
     * Keeps onLogsClick from calling saveLogs more than once per resume.
     */
    var startedSendingLogs = false
    /**
     * True once a decision has started for this session (a search shown, a QR accepted).
     * processData returns early while it is set. Empty search results and the QR photo delay clear
     * it again.
     */
    var sentFrameForAnalysis = false

    /**
     * Top-five candidates from the many-choice search. markFromSearch indexes into it by list
     * position.
     */
    var lastSearch: MutableList<UserDetect>? = null
    /**
     * Top-five employees from the extended global search. markFromGSearch indexes into it.
     */
    var lastGSearch: List<GSearchResp>? = null
    /**
     * Raw RGBA bytes of the last rejected or analysed frame. Marks created from search picks and
     * problem reports rebuild a previewSize bitmap from it.
     */
    var lastFrameAnalysis: ByteArray? = null
    /**
     * Every frame entering processData overwrites this. notFoundUser uses it when lastFrameBmpAll
     * is null.
     */
    var lastFrameAll: ByteArray? = null
    var lastFrameBmpAll: Bitmap? = null
    var lastName: String? = null
    var lastPhotoUrl: String? = null

    /**
     * processData sets this on entry and clears it on most exits.
     */
    var currentlyProcessingFrame = false
    /**
     * Decides between "face_not_found" and "liveness_not_passed" when notFoundUser reports a QR
     * user.
     */
    var faceNotFound = false
    var livenessNotPassed = false

    /**
     * UUID read from a QR code. Empty means no QR accepted yet, so QR-mode frames are scanned
     * rather than face-checked.
     */
    var userUuidByQrCode: String = ""
        
    var scanningQR = false
    /**
     * Employee matched by the QR UUID. When the local base has no match and employees are not
     * synced, this is a bare User that carries only the UUID.
     */
    var foundQrUser: User? = null
    /**
     * Time the QR user was found, from TimeProvider.getUnixTimestampFull. 0 means no QR wait is
     * running.
     */
    var qrFoundTime = 0L
    /**
     * Descriptor of LivenessResultHolder.face, computed once per session. When present, the stored
     * mark image is taken from the liveness snapshot rather than from the analysed frame.
     */
    var livenessDescriptor: FaceAnalysis? = null

    /**
     * Set after the first frame passes liveness in DEFAULT_FACE mode, so later frames skip
     * checkLivenees.
     */
    var checkedLivenessSuccessfully = false

    /**
     * When true, processData skips liveness. processAnalysis skips head-pose and size validation
     * and the 500 ms wait in extended search.
     */
    var isInstant = false

    /**
     * Refreshed from settings on every onResume. The private setter notifies data binding.
     */
    @get:Bindable
    var adminButtonVisible = true
        private set(newValue) {
            field = newValue
            notifyPropertyChanged(BR.adminButtonVisible)
        }

    /**
     * Notifies data binding only when the text actually changes.
     */
    @get:Bindable
    var debugLog: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.debugLog)
            }
        }

    /**
     * Created on first access. It pairs a dedicated pool of DETECTION_THREAD_COUNT threads with
     * mScopeJob, so cancelling the job cancels this scope's work.
     */
    override val coroutineContext: CoroutineContext by lazy {
        newFixedThreadPoolContext(DETECTION_THREAD_COUNT, "ActivityFaceIdentificationClosingThread") + mScopeJob
    }

    /**
     * Starts a new identification session by clearing the previous person's results, frames and QR
     * state. livenessNotPassed and sendingMarkRequest are not reset here.
     */
    open fun onResume(needToLivelinessValidate: Boolean) {
        // Must be set before the next processData call, because processData reads it to choose
        // between the liveness path and the plain path.
        mNeedToLivelinessValidate = needToLivelinessValidate
        startedSendingLogs = false
        sentFrameForAnalysis = false
        lastGSearch = null
        lastSearch = null
        lastFrameAnalysis = null
        lastFrameAll = null
        lastFrameBmpAll = null
        lastName = null
        lastPhotoUrl = null
        descriptors = mutableListOf()
        startFaceTrackingTime = 0
        currentlyProcessingFrame = false
        clearFrameCounter = 1
        livenessDescriptor = null
        isInstant = false
        faceNotFound = false
        userUuidByQrCode = ""
        scanningQR = false
        foundQrUser = null
        qrFoundTime = 0L
        checkedLivenessSuccessfully = false
        adminButtonVisible = ApplicationSettings.isAdminButtonVisible
    }

    /**
     * Cancels the scope job; the job is not recreated anywhere in this class.
     */
    open fun onPause() {
        mScopeJob.cancel()
    }

    fun onAdminClick() {
        // postValue makes this callable from any thread; the value is delivered on the main
        // thread.
        showAdminSignal.postValue(null)
    }

    /**
     * Guarded by startedSendingLogs, so repeated taps during one session call saveLogs only once.
     */
    fun onLogsClick() {
        if (!startedSendingLogs) {
            baseView.saveLogs()
            startedSendingLogs = true
        }
    }

    /**
     * Returns null, or a frame flagged faceNotFound or livenessNotPassed, to reject the frame.
     * processData treats all three as "liveness not passed" and stops.
     */
    protected abstract fun checkLivenees(frameWrapper: FrameWrapper): FrameWrapper?

    open fun processData(frameWrapper: FrameWrapper) {
        // Handles one camera frame. It runs liveness when required, then either searches by face
        // (DEFAULT_FACE) or scans a QR code and completes a QR-based mark. Exceptions end in
        // restartSignal.
        currentlyProcessingFrame = true
        try {
            // Stored before any check can reject the frame, so notFoundUser always has the newest
            // frame to report.
            lastFrameAll = frameWrapper.colorData
            lastFrameBmpAll = frameWrapper.bmp

            // Holds face frames back for delayBetweenQrAndPhoto after a QR hit. For example, with
            // qrFoundTime 1000 and a delay of 1500, a frame at 2400 (delay 1400) stays blocked. A
            // frame at 2600 clears the timer and lets face frames through.
            if(qrFoundTime != 0L) {
                val delay = TimeProvider.getUnixTimestampFull() - qrFoundTime
                if(delay >= ApplicationSettings.delayBetweenQrAndPhoto) {
                    qrFoundTime = 0L
                    sentFrameForAnalysis = false
                }
            }

            // Liveness runs only when all of these hold: validation was requested for this
            // session, the mode is DEFAULT_FACE (or QR_WITH_FACE with a UUID read and no frame yet
            // sent), the run is not instant, and liveness has not already passed. Otherwise the
            // frame passes through unchanged.
            var checkedFrame: FrameWrapper? = if ((ApplicationSettings.recoType == RecognitionType.DEFAULT_FACE || (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE && userUuidByQrCode.isNotEmpty() && !sentFrameForAnalysis)) &&
                    mNeedToLivelinessValidate && !isInstant && !checkedLivenessSuccessfully) { checkLivenees(frameWrapper) } else { frameWrapper }

            // A frame that found a face but failed liveness clears faceNotFound. notFoundUser then
            // reports "liveness_not_passed" instead of "face_not_found".
            if (checkedFrame != null && !checkedFrame.faceNotFound && checkedFrame.livenessNotPassed) {
                faceNotFound = false
            }

            // Rejected frames are kept in lastFrameAnalysis so a later problem report can include
            // the image the check failed on.
            if (checkedFrame != null && checkedFrame.faceNotFound) {
                faceNotFound = true
                lastFrameAnalysis = checkedFrame.colorData
                checkedFrame = null
            }

            if (checkedFrame != null && checkedFrame.livenessNotPassed) {
                livenessNotPassed = true
                lastFrameAnalysis = checkedFrame.colorData
                checkedFrame = null
            }

            // A frame that was rejected or returned null stops here. The liveness failure state is
            // reported only when liveness was requested.
            if (checkedFrame == null) {
                currentlyProcessingFrame = false
                if (mNeedToLivelinessValidate) {
                    updateIndeficationState(IdentificationState.LIVENESS_NOT_PASSED)
                }
                return
            }

            // Reaching here with liveness requested means the frame passed. In DEFAULT_FACE mode
            // that is recorded for the whole session.
            if (mNeedToLivelinessValidate && ApplicationSettings.recoType == RecognitionType.DEFAULT_FACE) {
                checkedLivenessSuccessfully = true
                updateIndeficationState(IdentificationState.LIVENESS_PASSED)
            }

            // One decision per session: once a frame has been sent for analysis, later frames stop
            // here. Only QR_WITH_FACE clears the busy flag on this path.
            if (sentFrameForAnalysis) {
                if (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE) {
                    currentlyProcessingFrame = false
                }

                return
            }

            // Builds the descriptor of the liveness snapshot once per session. Its face rectangle
            // is later drawn on the mark image. A null result leaves the field null, so the next
            // frame tries again.
            if (!isInstant && ApplicationSettings.isNeedToLivelinessValidate && LivenessResultHolder.face != null && livenessDescriptor == null) {
                val liveDescr = mFaceRecognizer.processFaceRecognition(LivenessResultHolder.face!!.convertToByteArray(),
                        LivenessResultHolder.face!!.width,
                        LivenessResultHolder.face!!.height)
                if (liveDescr != null) {
                    livenessDescriptor = liveDescr
                }
            }

            // Face-only mode. Extended search uses the dlib recognizer; otherwise the default
            // recognizer is used. The analysis is of the checked frame, but processAnalysis
            // receives the original frame's bytes and size.
            if (ApplicationSettings.recoType == RecognitionType.DEFAULT_FACE) {
                val faceAnalysis = if(ApplicationSettings.isExtendedSearch) {
                    mFaceRecognizerDlib?.processFaceRecognition(checkedFrame.colorData,
                            checkedFrame.colorDataSize.width,
                            checkedFrame.colorDataSize.height)

                } else {
                    mFaceRecognizer.processFaceRecognition(checkedFrame.colorData,
                            checkedFrame.colorDataSize.width,
                            checkedFrame.colorDataSize.height)
                }

                if (faceAnalysis != null) {
                    if (ApplicationSettings.isExtendedSearch) {
                        // The progress indicator shows only for the extended search, which may
                        // wait for the 500 ms window and a global lookup.
                        staticProgressVisible = true
                    }
                    updateIndeficationState(IdentificationState.BUILD_BIOMETRICS_COMPLETE)
                    processAnalysis(faceAnalysis, frameWrapper.colorData, frameWrapper.colorDataSize)

                    staticProgressVisible = false

                    clearFrameCounter = 1
                } else {
                    // A null analysis means no face here, so the faceless-frame streak grows.
                    clearFrameCounter++
                }

                // In auto-begin or auto-end apps with additional validation, every 20th faceless
                // frame resets the overlay. Counting from the reset value 1, this happens after 19
                // faceless frames in a row.
                if (clearFrameCounter % 20 == 0 && (ApplicationSettings.appType == AppType.AUTO_BEGIN_TYPE || ApplicationSettings.appType == AppType.AUTO_END_TYPE) &&
                        ApplicationSettings.isAdditionalValidation) {
                    baseView.onFrameStatus(FrameFaceStatus.WHITE)
                    baseView.onFaceRect(Rect(0, 0, 0, 0))
                    // Posts directly rather than through updateIndeficationState, so the state can
                    // move back to BEFORE_DETECTION.
                    currentCheckState.postValue(IdentificationState.BEFORE_DETECTION)
                }
            } else {
                // QR modes: JUST_QR and QR_WITH_FACE.
                clearFrameCounter++

                if(userUuidByQrCode.isEmpty()) {
                    // No UUID yet, so this frame is only scanned for a QR code. The face steps
                    // below wait for a later frame.
                    val bitmap = rgbaToBitmap(checkedFrame.colorData, checkedFrame.colorDataSize.width, checkedFrame.colorDataSize.height)!!
                    scanQR(bitmap)
                } else if(ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE) {
                    var faceAnalysis: FaceAnalysis? = null

                    // With additional validation, the face must sit inside the frame, be large
                    // enough and face forward before a QR_WITH_FACE mark is made. Failures draw
                    // the face box red and stop this frame.
                    if (ApplicationSettings.isAdditionalValidation) {
                        faceAnalysis = mFaceRecognizer.processFaceRecognition(checkedFrame.colorData,
                                checkedFrame.colorDataSize.width,
                                checkedFrame.colorDataSize.height)

                        val validationResult = FrameFaceValidator.validateNew(faceAnalysis, baseView.resizedPreviewSize)
                        if(!validationResult.success) {
                            log.logEvent("bad_face_condition")
                            log.e("BaseFaceIdentificationPresenter", "bad face condition")
                            // Maps the failure to the on-screen text. Any other validation type
                            // shows an empty message.
                            val errorString = when(validationResult.type) {
                                    FrameValidationType.FACE_NOT_AT_FRAME -> "лицо не в рамке"
                                    FrameValidationType.FACE_TOO_SMALL -> "лицо слишком маленькое"
                                    FrameValidationType.FACE_NOT_ANFAS -> "лицо повернуто"
                                else -> ""
                            }

                            ShortLogs.addToIdentificationLog("Дополнительная валидация не пройдена: $errorString")
                            baseView.onFrameStatus(FrameFaceStatus.RED, errorString)

                            if (faceAnalysis != null) {
                                val face = faceAnalysis.faceRect
                                if (face != null) {
                                    baseView.onFaceRect(face, Color.RED)
                                }
                            }

                            // Clears the busy flag before returning, since this exit skips the
                            // clear at the end of the method.
                            currentlyProcessingFrame = false
                            return
                        } else {
                            baseView.onFrameStatus(FrameFaceStatus.GREEN)

                            if (faceAnalysis != null) {
                                val face = faceAnalysis.faceRect
                                if (face != null) {
                                    baseView.onFaceRect(face, Color.GREEN)
                                }
                            }
                        }
                    }

                    // With liveness already checked, the mark needs no descriptor here; the
                    // checked frame's bitmap becomes the mark photo.
                    if (mNeedToLivelinessValidate) {
                        val bitmap = rgbaToBitmap(checkedFrame.colorData, checkedFrame.colorDataSize.width, checkedFrame.colorDataSize.height)!!
                        var employee = false
                        var user: User? = null

                        // When employees are not synced locally, the mark is first sent to the
                        // server. Its reply decides whether the person is fired, not allowed, or
                        // returned as a user to mark.
                        if(!ApplicationSettings.syncEmployees) {
                            if(sendingMarkRequest) {
                                return
                            }

                            sendingMarkRequest = true
                            val userLoginMark = createLoginMarkByDataForRequest(foundQrUser!!, bitmap)
                            if(userLoginMark == null) {
                                sendingMarkRequest = false
                                return
                            }

                            // In the pair, second is read as the success flag. first is the server
                            // reply, whose message, tempUser and employee error drive the branches
                            // below.
                            val addedItem = mMarkRepository.trySendMark(userLoginMark)
                            sendingMarkRequest = false

                            if(addedItem.second) {
                                baseView.cancelClose()
                            } else if(addedItem.first == null || !addedItem.first!!.message.isNullOrEmpty()) {
                                val error = addedItem.first?.employeeUuidError()
                                when(error?.type) {
                                    EmployeeUuidError.FIRED -> updateIndeficationState(IdentificationState.USER_FIRED)
                                    EmployeeUuidError.NOT_ALLOWED_ON_TABLET -> updateIndeficationState(IdentificationState.USER_NOT_FOUND_BY_MARK_REQUEST)
                                    else -> updateIndeficationState(IdentificationState.REQUEST_FAILED)
                                }

                                baseView.startClose()
                                return
                            }

                            // A tempUser in the reply is marked locally with this frame's photo.
                            // Any other user from toUser is only cached in the temp database.
                            if(addedItem.first?.tempUser != null) {
                                employee = true
                                user = addedItem.first!!.tempUser!!
                            } else {
                                user = addedItem.first?.toUser()
                            }
                        }

                        // user stays null when employees are synced (no request was made) or when
                        // the reply had no user. The mark is then made locally for foundQrUser.
                        if (user != null) {
                            if (employee) {
                                createLoginMarkByData(user, bitmap)
                            } else {
                                saveUserToTempDb(user)
                            }

                            showPassViewByMarkUserSignal.postValue(user)
                        } else {
                            val markId = createLoginMarkByData(foundQrUser!!, bitmap)
                            if (markId != null) {
                                // Geolocation rule: the pass view opens only if a location is
                                // known or location is not required. Otherwise the screen shows a
                                // red status and closes.
                                if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                                    showPassViewByMarkIdSignal.postValue(markId)
                                } else {
                                    baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                                    baseView.startClose()
                                }
                            }
                        }
                    } else {
                        // Without liveness, this frame must itself contain a face with a non-empty
                        // descriptor, and the QR user must be known. Otherwise it is recorded as
                        // faceless for problem reporting.
                        val faceAnalysis = mFaceRecognizer.processFaceRecognition(checkedFrame.colorData,
                                checkedFrame.colorDataSize.width,
                                checkedFrame.colorDataSize.height)

                        if (faceAnalysis != null && faceAnalysis.faceDescriptor != null && faceAnalysis.faceDescriptor!!.isNotEmpty() && foundQrUser != null) {
                            val bitmap = rgbaToBitmap(checkedFrame.colorData, checkedFrame.colorDataSize.width, checkedFrame.colorDataSize.height)!!
                            var employee = false
                            var user: User? = null

                            if(!ApplicationSettings.syncEmployees) {
                                if(sendingMarkRequest) {
                                    return
                                }

                                sendingMarkRequest = true
                                val userLoginMark = createLoginMarkByDataForRequest(foundQrUser!!, bitmap)
                                if(userLoginMark == null) {
                                    sendingMarkRequest = false
                                    return
                                }
                                val addedItem = mMarkRepository.trySendMark(userLoginMark)
                                sendingMarkRequest = false

                                if(addedItem.second) {
                                    baseView.cancelClose()
                                } else if(addedItem.first == null || !addedItem.first!!.message.isNullOrEmpty()) {
                                    val error = addedItem.first?.employeeUuidError()
                                    when(error?.type) {
                                        EmployeeUuidError.FIRED -> updateIndeficationState(IdentificationState.USER_FIRED)
                                        EmployeeUuidError.NOT_ALLOWED_ON_TABLET -> updateIndeficationState(IdentificationState.USER_NOT_FOUND_BY_MARK_REQUEST)
                                        else -> updateIndeficationState(IdentificationState.REQUEST_FAILED)
                                    }

                                    baseView.startClose()
                                    return
                                }

                                if(addedItem.first?.tempUser != null) {
                                    employee = true
                                    user = addedItem.first!!.tempUser!!
                                } else {
                                    user = addedItem.first?.toUser()
                                }
                            }

                            if (user != null) {
                                if (employee) {
                                    createLoginMarkByData(user, bitmap)
                                } else {
                                    saveUserToTempDb(user)
                                }

                                showPassViewByMarkUserSignal.postValue(user)
                            } else {
                                val markId = createLoginMarkByData(foundQrUser!!, bitmap)
                                if (markId != null) {
                                    if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                                        showPassViewByMarkIdSignal.postValue(markId)
                                    } else {
                                        baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                                        baseView.startClose()
                                    }
                                }
                            }
                        } else {
                            faceNotFound = true
                            lastFrameAnalysis = checkedFrame.colorData
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Clears the request guard so a failed send does not block every later attempt, then
            // asks the screen to restart.
            sendingMarkRequest = false
            restartSignal.postValue(null)
            e.printStackTrace()

        }

        // Reached only when the try block runs to its end or an exception is caught; the early
        // returns above skip it.
        currentlyProcessingFrame = false
    }

    private fun scanQR(bitmap: Bitmap) {
        // scanningQR allows one ML Kit request at a time. Both listeners clear it, the early
        // returns inside the success listener too.
        if(scanningQR) {
            return
        }

        scanningQR = true
        // Passes the frame with rotation 0. The listeners run after processData has returned, so
        // changes they make to the session fields take effect on later frames.
        qrScanner.process(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener { barcodes ->
                    if(barcodes.isNotEmpty()) {
                        // Only the first detected barcode is used; any others in the frame are
                        // ignored.
                        val barcode = barcodes[0]

                        baseView.onFrameStatus(if (ApplicationSettings.recoType == RecognitionType.JUST_QR) FrameFaceStatus.GREEN else FrameFaceStatus.WHITE)
                        baseView.onFaceRect(Rect(0, 0, 0, 0))

                        val uuid = (barcode.rawValue ?: "").replace("http://", "").replace("https://", "")
                        ShortLogs.addToIdentificationLog("QR: $uuid")
                        ShortLogs.add("QR: $uuid")
                        // Accepting a UUID ends scanning for this session (userUuidByQrCode is now
                        // non-empty) and blocks face frames until the QR delay in processData
                        // expires.
                        if(uuid.isNotEmpty() && validateUUID(uuid)) {
                            sentFrameForAnalysis = true
                            baseView.cancelClose()
                            userUuidByQrCode = uuid

                            // Looks the UUID up in the local employee base. Only the first match
                            // is used.
                            val users = mFaceComparator.findUsersInDataBaseByUuid(uuid)

                            if(users.isNotEmpty()) {
                                ShortLogs.add("Найден сотрудник по QR ${users[0].user.name}")
                                ShortLogs.addToIdentificationLog("Найден сотрудник по QR ${users[0].user.name}")
                                updateIndeficationState(IdentificationState.USER_FINDED)

                                // JUST_QR marks at once without a photo. QR_WITH_FACE stores the
                                // user and waits for a face frame after delayBetweenQrAndPhoto.
                                if(ApplicationSettings.recoType == RecognitionType.JUST_QR) {
                                    val markId = createLoginMarkByData(users[0].user)
                                    if (markId != null) {
                                        if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                                            showPassViewByMarkIdSignal.postValue(markId)
                                        } else {
                                            baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                                            baseView.startClose()
                                        }
                                    }
                                } else {
                                    foundQrUser = users[0].user
                                    qrFoundTime = TimeProvider.getUnixTimestampFull()
                                    baseView.startClose()
                                }
                            } else {
                                ShortLogs.add("НЕ найден сотрудник по QR в базе")
                                ShortLogs.addToIdentificationLog("НЕ найден сотрудник по QR в базе")

                                updateIndeficationState(IdentificationState.QR_NOT_FOUND)

                                // An unknown UUID ends the attempt when employees are synced. In
                                // JUST_QR it is sent to the server. In QR_WITH_FACE it is
                                // remembered as a bare UUID user.
                                if(ApplicationSettings.syncEmployees) {
                                    baseView.startClose()
                                } else if(ApplicationSettings.recoType == RecognitionType.JUST_QR) {
                                    ShortLogs.add("Формируется отметка по uuid")
                                    ShortLogs.addToIdentificationLog("Формируется отметка по uuid")

                                    // Each early return clears scanningQR itself, because it skips
                                    // the reset at the end of the listener.
                                    if(sendingMarkRequest) {
                                        scanningQR = false
                                        return@addOnSuccessListener
                                    }

                                    sendingMarkRequest = true
                                    val userLoginMark = createLoginMarkWithoutDataForRequest(uuid)
                                    if(userLoginMark == null) {
                                        sendingMarkRequest = false
                                        scanningQR = false
                                        return@addOnSuccessListener
                                    }
                                    val addedItem = mMarkRepository.trySendMark(userLoginMark)
                                    sendingMarkRequest = false

                                    if(addedItem.second) {
                                        baseView.cancelClose()
                                    } else if(addedItem.first == null || !addedItem.first!!.message.isNullOrEmpty()) {
                                        val error = addedItem.first?.employeeUuidError()
                                        when(error?.type) {
                                            EmployeeUuidError.FIRED -> updateIndeficationState(IdentificationState.USER_FIRED)
                                            EmployeeUuidError.NOT_ALLOWED_ON_TABLET -> updateIndeficationState(IdentificationState.USER_NOT_FOUND_BY_MARK_REQUEST)
                                            else -> updateIndeficationState(IdentificationState.REQUEST_FAILED)
                                        }

                                        baseView.startClose()
                                        scanningQR = false
                                        return@addOnSuccessListener
                                    }

                                    var employee = false
                                    var user: User? = null

                                    if(addedItem.first?.tempUser != null) {
                                        employee = true
                                        user = addedItem.first!!.tempUser!!
                                    } else {
                                        user = addedItem.first?.toUser()
                                    }

                                    if (user != null) {
                                        if (employee) {
                                            // The server's tempUser is marked locally with the QR
                                            // frame bitmap that was scanned.
                                            createLoginMarkByData(user, bitmap)
                                        } else {
                                            saveUserToTempDb(user)
                                        }

                                        showPassViewByMarkUserSignal.postValue(user)
                                    } else {
                                        // With no user in the reply, the mark is created locally
                                        // for the raw UUID without a photo.
                                        val markId = createLoginMarkWithoutData(uuid)
                                        if (markId != null) {
                                            if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                                                showPassViewByMarkIdSignal.postValue(markId)
                                            } else {
                                                baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                                                baseView.startClose()
                                            }
                                        }
                                    }
                                } else {
                                    updateIndeficationState(IdentificationState.USER_FINDED)

                                    // A User carrying only the scanned UUID. The QR_WITH_FACE face
                                    // step later sends it to the server as the mark's employee.
                                    foundQrUser = User().apply { userUid = uuid }
                                    qrFoundTime = TimeProvider.getUnixTimestampFull()
                                    baseView.startClose()
                                }
                            }
                        } else {
                            // A QR code whose text is empty or not a valid UUID ends the attempt
                            // the same way as finding no code.
                            baseView.startClose()
                        }
                    } else {
                        baseView.startClose()
                    }

                    scanningQR = false
                }
                .addOnFailureListener {
                    // A scanner error shows red and clears the face box; the next frame may try
                    // scanning again.
                    baseView.onFrameStatus(FrameFaceStatus.RED)
                    baseView.onFaceRect(Rect(0, 0, 0, 0))
                    scanningQR = false
                }
    }

    /**
     * Keeps the reported state moving only forward. The new state is posted only if its value is
     * greater than the current one, or greater than BEFORE_DETECTION when none is set. For
     * example, LIVENESS_PASSED after USER_FINDED is dropped if its value is lower. The comparison
     * reads LiveData's current value, which does not yet include values still pending from
     * postValue.
     */
    protected fun updateIndeficationState(identificationState: IdentificationState) {
        if (currentCheckState.value?.value ?: IdentificationState.BEFORE_DETECTION.value < identificationState.value) {
            currentCheckState.postValue(identificationState)
        }
    }

    private fun saveUserToTempDb(user: User) {
        mFaceComparator.saveToTempDb(user)
    }

    /**
     * Rebuilds the frame saved in lastFrameAnalysis at previewSize. Android's copyPixelsFromBuffer
     * throws if the array is shorter than width * height * 4 bytes. The chosen employee's UUID
     * must be non-null.
     */
    private fun createLoginMarkGlobal(user: GSearchResp) : Long? {
        val bmp = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888)
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(lastFrameAnalysis))

        return mMarkRepository.addUserMark(TimeProvider.getUnixTimestamp(), user.employeeUuid!!, type, bmp, mLocationManager.lastLocation)
    }

    /**
     * Same as createLoginMarkGlobal, but keyed by the local user's userUid from a many-choice
     * pick.
     */
    private fun createLoginMarkFromSearch(user: UserDetect) : Long? {
        val bmp = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888)
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(lastFrameAnalysis))

        return mMarkRepository.addUserMark(TimeProvider.getUnixTimestamp(), user.user.userUid!!, type, bmp, mLocationManager.lastLocation)
    }

    fun notFoundInGlobalSearch() {
        if (ApplicationSettings.isBlockMarks) {
            return
        }
    }

    fun notFoundInSearch() {
        if (ApplicationSettings.isBlockMarks) {
            return
        }
    }

    /**
     * Reports a failed identification. It counts the failure, picks a reason, and sends a scaled
     * frame when the report quota allows it. In QR modes the reason follows what was reached. For
     * example, QR read, user found, liveness on and faceNotFound false give "liveness_not_passed".
     * A QR read with no user gives "user_not_found"; no QR at all gives "qr_not_found".
     */
    fun notFoundUser() {
        Supabase.incFailedReports()

        var reason = "not_recognized"

        if(ApplicationSettings.recoType != RecognitionType.DEFAULT_FACE) {
            if(userUuidByQrCode.isNotEmpty()) {
                reason = if(foundQrUser != null) {
                    if(mNeedToLivelinessValidate) {
                        if(faceNotFound) {
                            "face_not_found"
                        } else {
                            "liveness_not_passed"
                        }
                    } else {
                        "face_not_found"
                    }
                } else {
                    "user_not_found"
                }
            } else {
                reason = "qr_not_found"
            }
        }

        // Extended logs prefer the last full frame's bitmap. The raw bytes are turned into a
        // previewSize bitmap only when no bitmap was kept.
        if(ApplicationSettings.isExtendedProblemLogs && (lastFrameBmpAll != null || lastFrameAll != null)) {
            var bmpToSend = lastFrameBmpAll
            if(bmpToSend == null) {
                bmpToSend = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888)
                bmpToSend!!.copyPixelsFromBuffer(ByteBuffer.wrap(lastFrameAll))
            }

            // scale the frame to roughly 640x480 pixels
            val ratio = sqrt((bmpToSend!!.width * bmpToSend!!.height) * 1.0f / (640 * 480))

            // Only frames more than 2.5% away in scale are resized. A 1280x960 frame gives ratio 2
            // and becomes 640x480. A 1920x1080 frame gives ratio about 2.598 and becomes 739x415.
            // A 648x480 frame (ratio about 1.006) is sent as is.
            if (ratio < 0.975f || ratio > 1.025f) {
                val resizedBitmap = Bitmap.createScaledBitmap(bmpToSend!!, (bmpToSend!!.width / ratio).toInt(), (bmpToSend!!.height / ratio).toInt(), true)
                bmpToSend = resizedBitmap
            }

            // The report is sent only when the problem-report quota check allows it; otherwise it
            // is silently skipped.
            if(Supabase.canSendProblem()) {
                ShortLogs.onProblem(reason, Utils.base64(bmpToSend!!))
            }
        } else {
            // Without a saved analysis frame, QR modes still report the reason, with an empty
            // image.
            if(ApplicationSettings.recoType != RecognitionType.DEFAULT_FACE && (lastFrameAnalysis == null || lastFrameAnalysis!!.isEmpty())) {
                if(Supabase.canSendProblem()) {
                    ShortLogs.onProblem(reason, "")
                }
            }

            if(lastFrameAnalysis != null && lastFrameAnalysis!!.isNotEmpty()) {
                // When marks are blocked, this returns before a frame report is sent.
                if (ApplicationSettings.isBlockMarks) {
                    return
                }

                val bmp = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888)
                bmp.copyPixelsFromBuffer(ByteBuffer.wrap(lastFrameAnalysis))
                var resizedBitmap = bmp

                // Same 640x480-area scaling as the extended-logs branch, applied to the last
                // analysed frame.
                val ratio = sqrt((bmp.width * bmp.height) * 1.0f / (640 * 480))

                if (ratio < 0.975f || ratio > 1.025f) {
                    resizedBitmap = Bitmap.createScaledBitmap(bmp, (bmp.width / ratio).toInt(), (bmp.height / ratio).toInt(), true)
                }

                if(Supabase.canSendProblem()) {
                    ShortLogs.onProblem(reason, Utils.base64(resizedBitmap))
                }
            }
        }
    }

    /**
     * Rebuilds the photo from raw bytes. It uses the liveness snapshot's size when liveness was
     * used and a snapshot descriptor exists, and previewSize otherwise. This must match the size
     * addFaceRectToImage produced, or the byte count will not fit the bitmap.
     */
    private fun createLoginMarkByData(user: User, image: ByteArray) : Long? {
        val bmp: Bitmap
        if(ApplicationSettings.isNeedToLivelinessValidate && LivenessResultHolder.face != null && livenessDescriptor != null) {
            bmp = Bitmap.createBitmap(LivenessResultHolder.face!!.width, LivenessResultHolder.face!!.height, Bitmap.Config.ARGB_8888)
        } else {
            bmp = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888)
        }
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(image))

        return mMarkRepository.addUserMark(TimeProvider.getUnixTimestamp(), user.userUid, type, bmp, mLocationManager.lastLocation)
    }

    private fun createLoginMarkByData(user: User, bmp: Bitmap) : Long? {
        // Stores a mark with an already-built bitmap at the current Unix time, the last known
        // location, and this presenter's type.
        return mMarkRepository.addUserMark(TimeProvider.getUnixTimestamp(), user.userUid, type, bmp, mLocationManager.lastLocation)
    }

    private fun createLoginMarkByData(user: User) : Long? {
        // Photo-less local mark, used by JUST_QR when the user is found in the local base.
        return mMarkRepository.addUserMark(TimeProvider.getUnixTimestamp(), user.userUid, type, null, mLocationManager.lastLocation)
    }

    /**
     * Builds the mark as a UserLoginMark for trySendMark rather than returning a stored mark ID.
     * It carries the same time, type and location as the local marks.
     */
    private fun createLoginMarkByDataForRequest(user: User, bmp: Bitmap) : UserLoginMark? {
        return mMarkRepository.createUserMark(TimeProvider.getUnixTimestamp(), user.userUid, type, bmp, mLocationManager.lastLocation)
    }

    /**
     * Photo-less request mark for an employee known only by the UUID from the QR code.
     */
    private fun createLoginMarkWithoutDataForRequest(uuid: String) : UserLoginMark? {
        return mMarkRepository.createUserMark(TimeProvider.getUnixTimestamp(), uuid, type, null, mLocationManager.lastLocation)
    }

    private fun createLoginMarkWithoutData(uuid: String) : Long? {
        return mMarkRepository.addUserMark(TimeProvider.getUnixTimestamp(), uuid, type, null, mLocationManager.lastLocation)
    }

    /**
     * Called with the index picked from the global search list; -1 means nothing was chosen. The
     * employee's name and photo URL are stored only when the mark is shown, for the pass view to
     * use.
     */
    fun markFromGSearch(pos: Int) {
        if (pos != -1) {
            val user: GSearchResp = lastGSearch!![pos]
            val markId = createLoginMarkGlobal(user)
            if (markId != null) {
                if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                    lastName = user.employee?.naturalPerson?.fullName ?: user.nameFull()
                    lastPhotoUrl = user.employee?.standardPhotoImageUri
                    showPassViewByMarkIdSignal.postValue(markId)
                } else {
                    baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                    baseView.startClose()
                }
            }
        }
    }

    /**
     * Same flow as markFromGSearch for the local many-choice list, using lastSearch.
     */
    fun markFromSearch(pos: Int) {
        if (pos != -1) {
            val user = lastSearch!![pos]
            val markId = createLoginMarkFromSearch(user)
            if (markId != null) {
                if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                    showPassViewByMarkIdSignal.postValue(markId)
                } else {
                    baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                    baseView.startClose()
                }
            }
        }
    }

    /**
     * Decides who the face belongs to. Extended search collects dlib descriptors for 500 ms, then
     * lists the closest employees globally. Otherwise the frame's descriptor is searched locally.
     * A single match is marked at once; several matches open the choice list, and none starts
     * closing.
     */
    @Throws(CloneNotSupportedException::class, InterruptedException::class)
    protected fun processAnalysis(faceAnalysis: FaceAnalysis,
                                  image: ByteArray,
                       frameSize: Size) {

        if (ApplicationSettings.isExtendedSearch) {
            // Extended search checks head pose first, then face size. Each failure paints the
            // status and face box red and drops the frame without adding a descriptor.
            if(!isInstant && ApplicationSettings.isAdditionalValidation && !FrameFaceValidator.validateHeadPose(faceAnalysis)) {
                log.logEvent("bad_face_condition")
                log.e("BaseFaceIdentificationPresenter", "bad face angle condition")
                baseView.onFrameStatus(FrameFaceStatus.RED, FrameValidationType.FACE_NOT_ANFAS.error)
                baseView.onFaceRect(faceAnalysis.faceRect, Color.RED)
                return
            }

            if(!isInstant && ApplicationSettings.isAdditionalValidation) {
                val sizePerc = FrameFaceValidator.faceSizePercent(faceAnalysis, baseView.resizedPreviewSize)
                if (sizePerc < ApplicationSettings.faceInFramePerc) {
                    baseView.onFrameStatus(FrameFaceStatus.RED, FrameValidationType.FACE_TOO_SMALL.error)
                    baseView.onFaceRect(faceAnalysis.faceRect, Color.RED)
                    return
                } else if(sizePerc > ApplicationSettings.faceInFramePerc * 7) {
                    baseView.onFrameStatus(FrameFaceStatus.RED, FrameValidationType.FACE_TOO_BIG.error)
                    baseView.onFaceRect(faceAnalysis.faceRect, Color.RED)
                    return
                }
            }

            baseView.onFrameStatus(FrameFaceStatus.GREEN)
            baseView.onFaceRect(faceAnalysis.faceRect, Color.GREEN)

            // The 500 ms window starts at the first frame that passed validation and runs until
            // onResume resets it.
            if(startFaceTrackingTime == 0L) {
                startFaceTrackingTime = System.currentTimeMillis()
            }


            // Only frames with a non-empty dlib descriptor are collected. With frames at 0, 200,
            // 450 and 600 ms, the search runs at 600 ms using all four descriptors.
            if(faceAnalysis.faceDescriptorDlib != null && faceAnalysis.faceDescriptorDlib!!.isNotEmpty()) {
                descriptors.add(faceAnalysis.faceDescriptorDlib!!)

                if(isInstant || System.currentTimeMillis() - startFaceTrackingTime >= 500) {
                    sentFrameForAnalysis = true
                    baseView.cancelClose()

                    val fullList = mMarkRepository.getUsersGlobal(descriptors)
                    // distinctBy keeps the first entry per employee, and the loop below changes
                    // that entry's distance in place. For example, three matches whose first
                    // distance is 0.9 leave 0.9 / 3 = 0.3.
                    var lastGSearch = fullList.distinctBy { it.employeeUuid }.toMutableList()

                    // average the distance over all matches of the same employee
                    lastGSearch.forEach { user ->
                        val count = fullList.filter { it.employeeUuid == user.employeeUuid }.size
                        if(count > 1) {
                            user.distance /= count
                        }
                    }

                    // Smaller distance ranks first, and only the five closest employees are
                    // offered.
                    lastGSearch.sortBy { it.distance }
                    if (lastGSearch.size > 5) {
                        lastGSearch = lastGSearch.subList(0, 5)
                    }

                    this.lastGSearch = lastGSearch

                    // An empty result reopens the session for new frames and starts closing the
                    // screen.
                    if (this.lastGSearch!!.isNotEmpty()) {
                        lastFrameAnalysis = image
                        baseView.onGSearch(this.lastGSearch!!)
                    } else {
                        sentFrameForAnalysis = false
                        baseView.startClose()
                    }
                }
            }

            return
        }

        // Saved before validation so a later notFoundUser or search pick has this frame even if
        // validation rejects it.
        lastFrameAnalysis = image

        if (faceAnalysis.faceDescriptor != null && faceAnalysis.faceDescriptor!!.isNotEmpty()) {
            ShortLogs.addToIdentificationLog("Лицо обнаружено, дескриптор вычислен")
            ShortLogs.add("Лицо обнаружено, дескриптор вычислен")
            baseView.onFaceRect(faceAnalysis.faceRect)

            if (!isInstant && ApplicationSettings.isAdditionalValidation) {
                // The third argument is true only for the TWO_C flavor. Failures are logged in
                // Russian and shown using the validation type's own error text.
                val validationResult = FrameFaceValidator.validate(faceAnalysis, baseView.resizedPreviewSize, BuildConfig.FLAVOR == "TWO_C")
                if (!validationResult.success) {
                    log.logEvent("bad_face_condition")
                    log.e("BaseFaceIdentificationPresenter", "bad face condition")
                    val type = when(validationResult.type) {
                        FrameValidationType.FACE_NOT_AT_FRAME -> "лицо не в рамке"
                        FrameValidationType.FACE_TOO_SMALL -> "лицо слишком маленькое"
                        FrameValidationType.FACE_NOT_ANFAS -> "лицо повернуто"
                        else -> "???"
                    }

                    ShortLogs.addToIdentificationLog("Дополнительная валидация не пройдена: $type")

                    baseView.onFrameStatus(FrameFaceStatus.RED, validationResult.type?.error)
                    return
                }
            }

            // Without additional validation, head pose is still checked for non-instant runs.
            if(!isInstant && !ApplicationSettings.isAdditionalValidation && !FrameFaceValidator.validateHeadPose(faceAnalysis)) {
                log.logEvent("bad_face_condition")
                log.e("BaseFaceIdentificationPresenter", "bad face angle condition")

                ShortLogs.addToIdentificationLog("Дополнительная валидация не пройдена: лицо повернуто")

                baseView.onFrameStatus(FrameFaceStatus.RED, FrameValidationType.FACE_NOT_ANFAS.error)
                return
            }

            // From here the frame counts as a valid face: pending closing is cancelled and the
            // status turns green.
            baseView.cancelClose()
            baseView.onFrameStatus(FrameFaceStatus.GREEN)
            log.logEvent("start_face_search")

            // Many-choice mode: no match closes, exactly one match is marked at once, and two or
            // more open a list.
            if (ApplicationSettings.isManyChoice) {
                var users: MutableList<UserDetect> = mFaceComparator.findUsersInDataBase(faceAnalysis.faceDescriptor!!).toMutableList()
                ShortLogs.addToIdentificationLog("Результат множественного выбора: ${users.map { "${it.user.name} ${it.user.spec}" }.joinToString(transform = {it})}")

                if (users.size == 0) {
                    baseView.startClose()
                    log.logEvent("not_find_face")
                } else if (users.size == 1) {
                    log.logEvent("find_face")
                    updateIndeficationState(IdentificationState.USER_FINDED)

                    // The mark photo comes from the liveness snapshot when liveness was used and
                    // its descriptor exists; otherwise a copy of the frame is used. The score and
                    // box are drawn onto it.
                    val img = if(ApplicationSettings.isNeedToLivelinessValidate && LivenessResultHolder.face != null && livenessDescriptor != null) {
                        addFaceRectToImage(LivenessResultHolder.face!!.convertToByteArray(),
                                livenessDescriptor!!.faceRect!!,
                                users[0].matchId,
                                users[0].match)
                    } else {
                        addFaceRectToImage(image.copyOf(),
                                faceAnalysis.faceRect!!,
                                users[0].matchId,
                                users[0].match)
                    }

                    val markId = createLoginMarkByData(users[0].user, img)
                    if (markId != null) {
                        if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                            showPassViewByMarkIdSignal.postValue(markId)
                        } else {
                            baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                            baseView.startClose()
                        }
                    }
                } else {
                    sentFrameForAnalysis = true
                    baseView.cancelClose()

                    // Higher match ranks first, and the list is cut to five entries for the view.
                    users.sortByDescending { it.match }
                    if (users.size > 5) {
                        users = users.subList(0, 5)
                    }

                    lastSearch = users

                    if (lastSearch!!.isNotEmpty()) {
                        lastFrameAnalysis = image
                        baseView.onSearch(lastSearch!!)
                    } else {
                        sentFrameForAnalysis = false
                        baseView.startClose()
                    }
                }
            } else {
                // Single-result mode: one best match or null from the local base.
                val user: UserDetect? = mFaceComparator.findUserInDataBaseByData(faceAnalysis.faceDescriptor!!)
                log.d("BaseFaceIdentificationPresenter", "face search in camera is " + user?.user?.userUid)
                ShortLogs.addToIdentificationLog("Результат распознавания: ${user?.user?.name ?: "Не распознан"}")

                if (user != null) {
                    log.logEvent("find_face")
                    updateIndeficationState(IdentificationState.USER_FINDED)

                    // Same photo choice as in many-choice mode, except that instant runs always
                    // use the analysed frame.
                    val img = if (!isInstant && ApplicationSettings.isNeedToLivelinessValidate && LivenessResultHolder.face != null && livenessDescriptor != null) {
                        addFaceRectToImage(LivenessResultHolder.face!!.convertToByteArray(),
                                livenessDescriptor!!.faceRect!!,
                                user.matchId,
                                user.match)
                    } else {
                        addFaceRectToImage(image.copyOf(),
                                faceAnalysis.faceRect!!,
                                user.matchId,
                                user.match)
                    }

                    val markId = createLoginMarkByData(user.user, img)
                    if (markId != null) {
                        if (mLocationManager.lastLocation != null || !ApplicationSettings.isGeoNecessary) {
                            showPassViewByMarkIdSignal.postValue(markId)
                        } else {
                            baseView.onFrameStatus(FrameFaceStatus.RED, "Местоположение не получено")
                            baseView.startClose()
                        }
                    }
                } else {
                    // Kept so notFoundUser can report the face that matched nobody.
                    lastFrameAnalysis = image

                    baseView.startClose()
                    log.logEvent("not_find_face")
                }
            }
        }
    }

    /**
     * Draws the match overlay onto a raw RGBA frame and returns the new pixels. The bitmap size
     * follows the same liveness condition as createLoginMarkByData, using resizedPreviewSize
     * otherwise, so blob must fit that size. The score is match times 100, cut to an integer (0.87
     * gives "87"). It is right-aligned two pixels in from the bottom-right corner of
     * resizedPreviewSize, and drawn only when matchId is not null.
     */
    protected fun addFaceRectToImage(blob: ByteArray,
                                     rect: Rect,
                                     matchId: String?,
                                     match: Float) : ByteArray {
        val bitmap: Bitmap = if(ApplicationSettings.isNeedToLivelinessValidate && LivenessResultHolder.face != null && livenessDescriptor != null) {
            Bitmap.createBitmap(LivenessResultHolder.face!!.width, LivenessResultHolder.face!!.height, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(baseView.resizedPreviewSize!!.width, baseView.resizedPreviewSize!!.height, Bitmap.Config.ARGB_8888)
        }

        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(blob))
        val canvas = Canvas(bitmap)

        // The face rectangle outline is drawn only for the ONE_C flavor, as a 1-pixel white
        // stroke, with the Rect's width and height turned into right and bottom edges.
        if(BuildConfig.FLAVOR == "ONE_C") {
            val p = Paint(Paint.ANTI_ALIAS_FLAG)
            p.color = Color.WHITE
            p.strokeWidth = 1f
            p.style = Paint.Style.STROKE
            canvas.drawRect(android.graphics.Rect(
                    rect.x,
                    rect.y,
                    rect.x + rect.width,
                    rect.y + rect.height), p)
        }

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.WHITE
        textPaint.strokeWidth = 1f
        textPaint.textAlign = Paint.Align.RIGHT
        // ONE_C uses a much smaller score text (9 against 22), each converted to pixels by getPx.
        textPaint.textSize = getPx(if(BuildConfig.FLAVOR == "ONE_C") 9 else 22)
        if(matchId != null) {
            canvas.drawText((100 * match).toInt().toString(),
                    (baseView.resizedPreviewSize!!.width - getPx(2)).toFloat(),
                    (baseView.resizedPreviewSize!!.height - getPx(2)).toFloat(),
                    textPaint)
        }

        // The pixels go back as a byte array, which createLoginMarkByData turns back into a bitmap
        // of the same size.
        return bitmap.convertToByteArray()
    }

    /**
     * Subclasses turn a raw frame into a brightness-adjusted bitmap, or return null.
     */
    protected abstract fun alignBrightness(frame: ByteArray): Bitmap?

    companion object {
        // Thread count for the pool behind coroutineContext.
        private const val DETECTION_THREAD_COUNT = 2
    }
}
