/*
 * Runs the shared screen for face and QR identification. onCreate prepares camera data and asks
 * the subclass for a presenter, and onCreateView binds that presenter to the layout. onResume
 * subscribes to the presenter's LiveData signals and starts a timeout coroutine; onPause removes
 * those observers and cancels the coroutine. The signals lead to the pass, admin or not-found
 * views. Camera callbacks draw a mirrored face frame, show error text and open search-result
 * dialogs, and post every view change to the UI thread.
 */
package app.calvalix.timebooklogin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.getDp
import app.calvalix.timebooklogin.common.PausableDispatcher
import app.calvalix.timebooklogin.core.LogsSender
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.camera.CameraData
import app.calvalix.timebooklogin.core.camera.interfaces.ICameraController
import app.calvalix.timebooklogin.core.camera.visionlabs.UserDetect
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.AppType
import app.calvalix.timebooklogin.core.constants.IdentificationState
import app.calvalix.timebooklogin.core.constants.RecognitionType
import app.calvalix.timebooklogin.databinding.ActivityMainBinding
import app.calvalix.timebooklogin.infrastructure.UserHolder
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter
import app.calvalix.timebooklogin.view.interfaces.IFaceIdentificationView

import com.kofigyan.stateprogressbar.StateProgressBar
import com.calvalix.common.model.Rect
import com.calvalix.componentslibrary.views.toasty.Toasty

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

abstract class BaseFaceIdentificationActivity : BaseActivity(), IFaceIdentificationView,
    CoroutineScope {
    /**
     * Holds the local-search dialog built in onSearch; either button dismisses it and sets this
     * back to null, while onGSearch keeps its dialog in a local value instead.
     */
    var alert: AlertDialog? = null

    protected var mMainCameraController: ICameraController? = null
    /**
     * Parent of every coroutine this screen launches; it is never cancelled itself, only its
     * children are, so new launches keep working after a pause.
     */
    protected val mScopeJob: Job = Job()
    protected var mPresenter: BaseFaceIdentificationPresenter? = null

    private val dispatcher = PausableDispatcher(Handler(Looper.getMainLooper()))
    /**
     * Read from the "type" argument in onCreate (0 when absent) and passed unchanged to every
     * navigation to a pass or not-found view.
     */
    protected var mTrackType: Int = 0

    /**
     * Stays false for the first resume; onPause sets it, so each later onResume also calls
     * restart.
     */
    private var needsRelaunch: Boolean = false
    /**
     * Timeout close job started by onResume or startClose; cancelClose cancels it, and each new
     * start overwrites the reference without cancelling the earlier job.
     */
    protected var mCancelJob: Job? = null
    /**
     * Ninety-second close started after the local-search dialog is shown.
     */
    protected var mSearchCloseJob: Job? = null
    /**
     * Last error text shown by onFrameStatus, kept so the same error arriving on every frame does
     * not reset the label each time.
     */
    internal var prevErrorMessage: String? = ""
    /**
     * The getter is synchronized on this instance; onFaceRect reads it and throws if it is still
     * null, so a preview size must be set before faces are reported.
     */
    override var resizedPreviewSize: Size? = null
        @Synchronized get() = field
    /**
     * When true, onSearch shows no dialog; it is checked both on the calling thread and again on
     * the UI thread, because it can change between the two.
     */
    var stopped = false
    internal var timeForCloseDelay: Long = 0

    /**
     * Created in onViewCreated, so it stays null until the view exists.
     */
    protected var toasty: Toasty? = null

    /**
     * One two-thread pool per screen, closed in onDestroy. Every coroutine started here is a child
     * of mScopeJob, so one cancel of its children stops them all.
     */
    private val closingDispatcher = newFixedThreadPoolContext(2, "ActivityFaceIdentificationClosingThread")

    /**
     * Every launch uses the two-thread pool rather than the main thread, so the launched bodies
     * must post view work through runOnUiThread, as close does.
     */
    override val coroutineContext: CoroutineContext
        get() = closingDispatcher + mScopeJob

    /**
     * Runs after onCreate, so mPresenter is already whatever initializePresenter returned
     * (possibly null) when it is bound to the layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.activity_main, container, false
        )
        (binding as ActivityMainBinding).livelinessLog.visibility =
            if (ApplicationSettings.isLivelinessLogVisible) View.VISIBLE else View.GONE
        binding.setPresenter(mPresenter)


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toasty = Toasty(requireContext())

        // Hides the action bar of the app's main activity if one is registered; nothing happens
        // when there is none.
        val activity = ApplicationMain.mainActivity()
        if (activity != null) {
            activity.getSupportActionBar()?.hide()
        }

        // Any mode other than DEFAULT_FACE starts with the scanner mask in its QR shape and a QR
        // prompt; on USER_FINDED, QR_WITH_FACE switches the mask back to the usual shape.
        if (ApplicationSettings.recoType != RecognitionType.DEFAULT_FACE) {
            val scannerOverlay = view.findViewById<ScannerOverlay>(R.id.scanningMask)!!
            scannerOverlay.visibility = View.VISIBLE
            scannerOverlay.setQrRect()
            view.findViewById<TextView>(R.id.dontmove)!!.setText("Отсканируйте QR")
        }

        initializeProgressView(view.findViewById<StateProgressBar>(R.id.step_progress)!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle or key gives track type 0.
        mTrackType = arguments?.getInt("type") ?: 0

        // Camera sizes are static, so they are worked out once, on the first screen that finds no
        // main preview size yet.
        if (CameraData.mainCameraPreviewSize == null) {
            val manager = requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val wm = requireActivity().getWindowManager()
            val context = requireActivity().applicationContext
            CameraData.initStaticCameraData(manager, wm, context)
        }

        // Each new screen starts with an empty identification log, so entries from the search
        // dialogs belong to this attempt only.
        ShortLogs.clearIdentificationLog()

        // The subclass chooses the presenter; it may return null, and every later use goes through
        // mPresenter?.
        mPresenter = initializePresenter()
    }

    /**
     * Sets the step labels from recoType and the liveness setting. With DEFAULT_FACE, liveness on
     * gives four steps and liveness off gives three. JUST_QR gives two steps. QR_WITH_FACE gives
     * three steps whose last label depends on liveness. When the progress setting is off, the bar
     * is simply hidden.
     */
    private fun initializeProgressView(stepProgress: StateProgressBar) {
        if (ApplicationSettings.isIdentificationProgressVisible) {
            val descriptionData: Array<String>
            when (ApplicationSettings.recoType) {
                RecognitionType.DEFAULT_FACE -> {
                    if (ApplicationSettings.isNeedToLivelinessValidate) {
                        stepProgress.setMaxStateNumber(StateProgressBar.StateNumber.FOUR)
                        descriptionData = arrayOf(
                            "Поиск лица", "Проверка\nна живость",
                            "Вычисление\nБиометрии", "Поиск в базе"
                        )
                    } else {
                        stepProgress.setMaxStateNumber(StateProgressBar.StateNumber.THREE)
                        descriptionData = arrayOf(
                            "Поиск лица",
                            "Вычисление\nБиометрии", "Поиск в базе"
                        )
                    }
                }
                RecognitionType.JUST_QR -> descriptionData = arrayOf("QR-код", "Поиск в базе")
                RecognitionType.QR_WITH_FACE -> {
                    if (ApplicationSettings.isNeedToLivelinessValidate) {
                        descriptionData =
                            arrayOf("QR-код", "Поиск в базе", "Проверка\nна живость")
                    } else {
                        descriptionData = arrayOf("QR-код", "Поиск в базе", "Поиск лица")
                    }
                }
                else -> descriptionData =
                    arrayOf("QR-код", "Поиск в базе")
            }
            stepProgress.setStateDescriptionData(descriptionData)
            // view is already set when onViewCreated runs, so these lookups reach the same bar
            // that was passed in; the first step is marked current.
            view?.findViewById<StateProgressBar>(R.id.step_progress)
                ?.setCurrentStateNumber(StateProgressBar.StateNumber.ONE)
            // The when sets a maximum only for DEFAULT_FACE; here JUST_QR gets TWO and
            // QR_WITH_FACE gets THREE, and any other type keeps the bar's existing maximum.
            if (ApplicationSettings.recoType == RecognitionType.JUST_QR) {
                view?.findViewById<StateProgressBar>(R.id.step_progress)
                    ?.setMaxStateNumber(StateProgressBar.StateNumber.TWO)
            } else if (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE) {
                view?.findViewById<StateProgressBar>(R.id.step_progress)
                    ?.setMaxStateNumber(StateProgressBar.StateNumber.THREE)
            }
        } else {
            stepProgress.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // The presenter learns on every resume whether liveness must be validated, so a changed
        // setting takes effect without recreating the screen.
        mPresenter?.onResume(ApplicationSettings.isNeedToLivelinessValidate)

        subscribeToPresenterSignals()

        // The auto begin and auto end app types never time out to the not-found view; every other
        // type gets the default delay.
        if (ApplicationSettings.appType != AppType.AUTO_BEGIN_TYPE && ApplicationSettings.appType != AppType.AUTO_END_TYPE)
            mCancelJob = closeActivityAfterDelay()

        if (needsRelaunch) {
            restart()
        }
    }

    override fun onPause() {
        // Set before anything is cancelled, so the next onResume knows this is a return and not
        // the first start.
        needsRelaunch = true
        // Cancelling the shared job's children stops the delayed-close coroutines; the job itself
        // stays active, so onResume can launch a new one.
        mScopeJob.cancelChildren()
        mPresenter?.onPause()

        // Observers are removed, not just paused by the lifecycle, so that onResume can add them
        // again without duplicates.
        unsubscribeFromPresenterSignals()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; any pending close was already cancelled in onPause, so the
        // pool is only shut down here.
        closingDispatcher.close()
    }

    /**
     * Only the timeout job is cancelled; the ninety-second search close in mSearchCloseJob keeps
     * running.
     */
    override fun cancelClose() {
        mCancelJob?.cancel()
    }

    /**
     * Follows the same app-type rule as onResume, so the auto types ignore this call.
     */
    override fun startClose() {
        if (ApplicationSettings.appType != AppType.AUTO_BEGIN_TYPE && ApplicationSettings.appType != AppType.AUTO_END_TYPE)
            mCancelJob = closeActivityAfterDelay()
    }

    /**
     * Called from the closing pool, so all view work is posted to the UI thread. The pass
     * observers are removed before navigating, so a match arriving late cannot also open the pass
     * view. The presenter's last check state goes to the not-found view, or BEFORE_DETECTION when
     * it has none.
     */
    override fun close() {
        if (ApplicationSettings.appType != AppType.AUTO_BEGIN_TYPE && ApplicationSettings.appType != AppType.AUTO_END_TYPE) {
            activity?.runOnUiThread {
                unsubscribeFromCameraSignals()
                mPresenter?.notFoundUser()

                mPresenter?.showPassViewByMarkIdSignal?.removeObserver(mPassViewObserver)
                mPresenter?.showPassViewByMarkUserSignal?.removeObserver(mPassViewUserObserver)

                val state = mPresenter?.currentCheckState?.value ?: IdentificationState.BEFORE_DETECTION
                viewNavigator.navigateToUserNotFindView(state, mTrackType)
            }
        }
    }

    /**
     * Observers are tied to this screen's lifecycle. The check-state observer is added only when
     * the progress bar is visible, because it does nothing but move that bar and write log lines.
     */
    private fun subscribeToPresenterSignals() {
        mPresenter?.restartSignal?.observe(this, mRestartObserver)
        mPresenter?.showAdminSignal?.observe(this, mAdminViewObserver)
        mPresenter?.showPassViewByMarkIdSignal?.observe(this, mPassViewObserver)
        mPresenter?.showPassViewByMarkUserSignal?.observe(this, mPassViewUserObserver)
        if (ApplicationSettings.isIdentificationProgressVisible)
            mPresenter?.currentCheckState?.observe(this, mCheckUserObserver)
    }

    /**
     * Also removes the check-state observer when it was never added; LiveData ignores removal of
     * an observer it does not hold.
     */
    private fun unsubscribeFromPresenterSignals() {
        mPresenter?.restartSignal?.removeObserver(mRestartObserver)
        mPresenter?.showAdminSignal?.removeObserver(mAdminViewObserver)
        mPresenter?.showPassViewByMarkIdSignal?.removeObserver(mPassViewObserver)
        mPresenter?.showPassViewByMarkUserSignal?.removeObserver(mPassViewUserObserver)
        mPresenter?.currentCheckState?.removeObserver(mCheckUserObserver)
    }

    /**
     * Moves the progress bar as the presenter's check state changes. With liveness on,
     * FACE_DETECTED gives step 2, LIVENESS_PASSED step 3 and BUILD_BIOMETRICS_COMPLETE step 4;
     * with liveness off, face gives 2 and biometrics gives 3. Other states change nothing.
     */
    private val mCheckUserObserver = Observer<IdentificationState> { state ->
        when (state) {
            IdentificationState.FACE_DETECTED -> {
                ShortLogs.add("Лицо найдено")
                view?.findViewById<StateProgressBar>(R.id.step_progress)?.checkStateCompleted(true)
                view?.findViewById<StateProgressBar>(R.id.step_progress)
                    ?.setCurrentStateNumber(StateProgressBar.StateNumber.TWO)
            }
            // Going back before detection unmarks completion and returns the bar to step one.
            IdentificationState.BEFORE_DETECTION -> {
                view?.findViewById<StateProgressBar>(R.id.step_progress)?.checkStateCompleted(false)
                view?.findViewById<StateProgressBar>(R.id.step_progress)
                    ?.setCurrentStateNumber(StateProgressBar.StateNumber.ONE)
            }
            IdentificationState.LIVENESS_PASSED -> {
                ShortLogs.add("Живость пройдена")
                view?.findViewById<StateProgressBar>(R.id.step_progress)?.checkStateCompleted(true)
                view?.findViewById<StateProgressBar>(R.id.step_progress)
                    ?.setCurrentStateNumber(StateProgressBar.StateNumber.THREE)
            }
            IdentificationState.BUILD_BIOMETRICS_COMPLETE -> {
                ShortLogs.add("Дескриптор вычислен")
                view?.findViewById<StateProgressBar>(R.id.step_progress)?.checkStateCompleted(true)
                if (ApplicationSettings.isNeedToLivelinessValidate)
                    view?.findViewById<StateProgressBar>(R.id.step_progress)
                        ?.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR)
                else
                    view?.findViewById<StateProgressBar>(R.id.step_progress)
                        ?.setCurrentStateNumber(StateProgressBar.StateNumber.THREE)

            }
            // In QR modes a found user moves the bar on: QR_WITH_FACE goes to step THREE with a
            // look-at-camera prompt, and other QR modes go to step TWO with the prompt cleared.
            // DEFAULT_FACE only marks the step completed.
            IdentificationState.USER_FINDED -> {
                if (ApplicationSettings.syncEmployees)
                    ShortLogs.add("Сотрудник найден")
                view?.findViewById<StateProgressBar>(R.id.step_progress)?.checkStateCompleted(true)
                if (ApplicationSettings.recoType != RecognitionType.DEFAULT_FACE) {
                    if (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE) {
                        (view?.findViewById<ScannerOverlay>(R.id.scanningMask))?.setUsualRect()
                    }
                    (view?.findViewById<TextView>(R.id.dontmove))!!.setText(if (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE) "Смотрите в камеру" else "")
                    (view?.findViewById<StateProgressBar>(R.id.step_progress))?.setCurrentStateNumber(
                        if (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE)
                            StateProgressBar.StateNumber.THREE
                        else
                            StateProgressBar.StateNumber.TWO
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * The default delay is verificationTimeout, plus 4000 ms when recoType is 2, so a 10000 ms
     * timeout becomes 14000 ms for that mode. The job runs in this activity's scope, so cancelling
     * mScopeJob's children in onPause also cancels any pending close.
     */
    private fun closeActivityAfterDelay(delay: Int =
                                            if (ApplicationSettings.recoType == RecognitionType.QR_WITH_FACE)
                                                (ApplicationSettings.verificationTimeout + 4000)
                                            else ApplicationSettings.verificationTimeout
                                        , isGp: Boolean = false) = launch(coroutineContext) {
        // isGp is true only for the ninety-second search-dialog timer, which skips the processing
        // wait below and closes as soon as the delay ends.
        delay(delay.toLong())

        // Outside the search dialogs, a frame still being identified is not interrupted; the state
        // it ended in goes to the not-found view. Once a QR or frame was taken the presenter keeps
        // its busy flag to pause the camera, so that is not waited on.
        while (!isGp && mPresenter != null && mPresenter?.currentlyProcessingFrame == true && mPresenter?.sentFrameForAnalysis != true) {
            // Polls twice a second until the presenter stops processing, or reports that it has
            // already sent a frame.
            delay(500)
        }
        // Called on a pool thread; close moves its own work to the UI thread.
        close()
    }

    /**
     * A null mark id is ignored. On a real id it stops camera callbacks and removes itself, so one
     * match opens the pass view only once; the presenter's current last name and photo go along
     * with the id.
     */
    internal val mPassViewObserver: Observer<Long> = object : Observer<Long> {
        override fun onChanged(mark_id: Long?) {
            mark_id?.let {
                unsubscribeFromCameraSignals()
                mPresenter?.showPassViewByMarkIdSignal?.removeObserver(this)
                showPassView(it, mPresenter?.lastName, mPresenter?.lastPhotoUrl)
            }
        }
    }

    /**
     * Same flow as mPassViewObserver, but the signal carries a whole User instead of a mark id.
     */
    internal val mPassViewUserObserver: Observer<User> = object : Observer<User> {
        override fun onChanged(user: User?) {
            user?.let {
                unsubscribeFromCameraSignals()
                mPresenter?.showPassViewByMarkUserSignal?.removeObserver(this)
                showPassView(it, mPresenter?.lastName, mPresenter?.lastPhotoUrl)
            }
        }
    }

    override fun showPassView(markId: Long, name: String?, photoUrl: String?) {
        viewNavigator.navigateToUserLoggedView(markId, mTrackType, name, photoUrl)
    }

    override fun showPassView(user: User, name: String?, photoUrl: String?) {
        // The user is stored in UserHolder before navigating, so the next view can read it from
        // there.
        UserHolder.user = user
        viewNavigator.navigateToUserLoggedView(user, mTrackType, name, photoUrl)
    }

    override fun showAdminView() {
        viewNavigator.navigateToServiceMenu()
    }

    /**
     * Removes itself before restarting, so one signal restarts once; onResume registers it again.
     */
    private val mRestartObserver: Observer<Any?> = object : Observer<Any?> {
        override fun onChanged(restart: Any?) {
            mPresenter?.restartSignal?.removeObserver(this)
            this@BaseFaceIdentificationActivity.restart()
        }
    }

    /**
     * Camera callbacks stop before the service menu opens, and the observer removes itself so one
     * signal opens the menu once.
     */
    private val mAdminViewObserver: Observer<Any?> = object : Observer<Any?> {
        override fun onChanged(t: Any?) {
            unsubscribeFromCameraSignals()
            mPresenter?.showAdminSignal?.removeObserver(this)
            showAdminView()
        }
    }

    override fun restart() {

    }

    override fun saveLogs() {
        LogsSender.send()
    }

    /**
     * Draws on a fresh transparent bitmap the size of the resized preview on each call, on the
     * calling thread; only setting the image is posted to the UI thread. An empty rect posts the
     * blank bitmap, which clears any earlier frame.
     */
    override fun onFaceRect(rect: Rect, col: Int) {
        val width = resizedPreviewSize?.width!!
        val height = resizedPreviewSize?.height!!
        val bitmapOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        if (rect.isEmpty()) {
            activity?.runOnUiThread { view?.findViewById<ImageView>(R.id.overlay)!!.setImageBitmap(bitmapOverlay) }

            return
        }
        val canvas = Canvas(bitmapOverlay)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.setColor(col)
        paint.setStrokeWidth(1f)
        paint.setStyle(Paint.Style.STROKE)

        // The preview is mirrored horizontally
        val left = width - rect.x
        // Worked example: with width 480 and a rect at x 100 of width 80, left is 380 and right is
        // 300, so the horizontal bounds come out reversed; top and bottom are used as given.
        val top = rect.y
        val right = width - (rect.x + rect.width)
        val bottom = rect.y + rect.height

        val rectangle = android.graphics.Rect(
            left,
            top,
            right,
            bottom
        )
        canvas.drawRect(rectangle, paint)
        activity?.runOnUiThread { view?.findViewById<ImageView>(R.id.overlay)!!.setImageBitmap(bitmapOverlay) }
    }

    /**
     * Only the error text is used; a null error leaves the label unchanged.
     */
    override fun onFrameStatus(frameFaceStatus: FrameFaceStatus, error: String?) {
        activity?.runOnUiThread {
            // Show an error message only when it changes
            if (error != null && error != prevErrorMessage) {
                prevErrorMessage = error
                view?.findViewById<TextView>(R.id.dontmove)?.setText(error)
            }
        }
    }

    /**
     * Liveness and test outputs go to their own debug views on the UI thread.
     */
    override fun onLivenessBmpReady(bitmap: Bitmap) {
        activity?.runOnUiThread { view?.findViewById<ImageView>(R.id.testImage)!!.setImageBitmap(bitmap) }

    }

    override fun onTestText(text: String) {
        activity?.runOnUiThread { view?.findViewById<TextView>(R.id.testText)!!.setText(text) }
    }

    /**
     * Shows local search candidates in a non-cancelable dialog. With exactly one candidate it is
     * preselected and the confirm button shown at once; with more, the button appears only after
     * the adapter reports a selection. The confirm button passes the selected index to the
     * presenter, and the reject button returns to the main view.
     */
    override fun onSearch(list: List<UserDetect>) {
        if (stopped) return
        activity?.runOnUiThread {
            if (stopped) return@runOnUiThread
            val adapter = SearchAdapter()

            ShortLogs.add("Показываем результат поиска, список ${list.size} сотрудников")
            val inflater = LayoutInflater.from(requireActivity())
            val view = inflater.inflate(R.layout.dialog_gsearch, null, false)
            val present = view.findViewById<View>(R.id.present)

            adapter.selectListener = { present.visibility = View.VISIBLE }

            if (list.size == 1) {
                present.visibility = View.VISIBLE
                adapter.selectedPosition = 0
            }

            val builder = AlertDialog.Builder(requireActivity())

            builder.setCancelable(false)
            builder.setView(view)
            alert = builder.create()

            present.setOnClickListener {
                // The candidate is read at adapter.selectedPosition both for the log line and for
                // the presenter call, so the index the presenter gets matches the logged user.
                ShortLogs.addToIdentificationLog("Выбран ${list[adapter.selectedPosition].user.toShortString()}")
                ShortLogs.add("Выбран ${list[adapter.selectedPosition].user.toShortString()}")
                mPresenter?.markFromSearch(adapter.selectedPosition)
                if (alert?.isShowing == true) alert?.dismiss()
                alert = null
            }

            val absent = view.findViewById<View>(R.id.absent)

            absent.setOnClickListener {
                // The presenter is told before navigating, and the dialog is dismissed only after
                // navigation has been requested.
                mPresenter?.notFoundInSearch()
                ShortLogs.add("Нажата кнопка \"не найден\" поиска")
                ShortLogs.addToIdentificationLog("Нажата кнопка \"не найден\" поиска")
                viewNavigator.navigateToMainView()
                if (alert?.isShowing == true) alert?.dismiss()
                alert = null
            }

            val recycler = view.findViewById<RecyclerView>(R.id.list)
            (recycler.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            recycler.layoutManager = LinearLayoutManager(requireActivity())
            recycler.adapter = adapter
            recycler.addItemDecoration(
                RecyclerItemDecorator(
                    getDp(
                        20
                    ), getDp(20)
                )
            )
            adapter.updateList(list)

            // Window features must be requested before show, which is why they are set here.
            alert?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert?.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val wlp = alert?.window?.attributes
            wlp?.windowAnimations = R.style.SlidingDialogAnimation

            alert?.show()

            // Started from the UI thread but run on the pool; as a child of mScopeJob it is
            // cancelled by onPause like the default timeout.
            mSearchCloseJob = closeActivityAfterDelay(90000, true)
        }
    }

    /**
     * Global-search version of onSearch. It differs in that it has no stopped check, keeps the
     * dialog in a local value, uses a fixed 5-pixel item decoration and starts no ninety-second
     * close timer.
     */
    override fun onGSearch(list: List<GSearchResp>) {
        activity?.runOnUiThread {
            val adapter = GSearchAdapter()

            val inflater = LayoutInflater.from(requireActivity())
            val view = inflater.inflate(R.layout.dialog_gsearch, null, false)
            val present = view.findViewById<View>(R.id.present)

            ShortLogs.add("Показываем результат глобального поиска, список ${list.size} сотрудников")

            adapter.selectListener = { present.visibility = View.VISIBLE }

            if (list.size == 1) {
                present.visibility = View.VISIBLE
                adapter.selectedPosition = 0
            }

            val builder = AlertDialog.Builder(requireActivity())

            builder.setCancelable(false)
            builder.setView(view)
            val alert = builder.create()

            present.setOnClickListener {
                ShortLogs.add("Выбран ${list[adapter.selectedPosition].str()}")
                ShortLogs.addToIdentificationLog("Выбран ${list[adapter.selectedPosition].str()}")
                mPresenter?.markFromGSearch(adapter.selectedPosition)
                if (alert.isShowing) alert.dismiss()
            }

            val absent = view.findViewById<View>(R.id.absent)

            absent.setOnClickListener {
                mPresenter?.notFoundInGlobalSearch()
                ApplicationSettings.appType
                ShortLogs.add("Нажата кнопка \"не найден\" глобального поиска")
                ShortLogs.addToIdentificationLog("Нажата кнопка \"не найден\" глобального поиска")
                viewNavigator.navigateToMainView()
                if (alert.isShowing) alert.dismiss()
            }

            val recycler = view.findViewById<RecyclerView>(R.id.list)
            (recycler.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            recycler.layoutManager = LinearLayoutManager(requireActivity())
            recycler.adapter = adapter
            recycler.addItemDecoration(RecyclerItemDecorator(5, 5))
            adapter.updateList(list)

            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val wlp = alert.window?.attributes
            wlp?.windowAnimations = R.style.SlidingDialogAnimation

            alert.show()
        }
    }

    /**
     * Called once from onCreate; the result is stored in mPresenter and bound in onCreateView.
     */
    abstract fun initializePresenter(): BaseFaceIdentificationPresenter?

    abstract fun unsubscribeFromCameraSignals()

}
