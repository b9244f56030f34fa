/*
 * Keeps the local employee table in step with the server and uploads stored marks.
 * updateLocalDataBase calls fetchEmployees, which runs loadFull until a full sync has once
 * succeeded and loadDiff afterwards; both page through sendDataAndMakeSync, apply server settings
 * from the first page, and either gather items into a Sync or, in stepped mode, write each page at
 * once through processData. processData builds each User through processUser, which downloads the
 * avatar, crops it towards the face and derives a face descriptor. Progress reaches observers
 * through LiveData postValue, while paging positions, sync idents and schedules persist in
 * ApplicationSettings across runs. The constructor uses setValue, so it must run on the main
 * thread, whereas the sync and mark methods block on network calls through blockingGet and belong
 * on a background thread.
 */
package app.calvalix.timebooklogin.core.database.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.MutableLiveData

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.cropTo
import app.calvalix.timebooklogin.core.DbHealthLogger
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.camera.utils.AvatarFaceValidator
import app.calvalix.timebooklogin.core.camera.visionlabs.VisionLabsFaceExtractor
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.RecognitionType
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient
import app.calvalix.timebooklogin.infrastructure.api.login.models.AddedItem
import app.calvalix.timebooklogin.infrastructure.api.login.models.EmployeeUuidError
import app.calvalix.timebooklogin.infrastructure.api.login.models.SyncResp
import app.calvalix.timebooklogin.infrastructure.events.UsersUpdateEvent
import app.calvalix.timebooklogin.infrastructure.utils.Utils
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.repositories.MarkQuarantine
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

import rapid.decoder.BitmapDecoder

import retrofit2.Response

import ru.visionlab.faceenginemobile.bindings.WrapperJNI

/**
 * Collaborators are injected, but the local tables are reached through the static Database.dao()
 * and settings through the ApplicationSettings object, so any two instances share that state.
 */
class CalvalixDatabaseUpdateManager(
    private val serverApiClient: IServerApiClient,
    private val context: Context,
    private val markRepository: IMarkRepository,
    private val userAvatarRepository: IUserAvatarRepository,
    private val dbHealthLogger: DbHealthLogger
) : IDatabaseUpdateManager {
    companion object {
        /**
         * Tag for this class's own log lines; the paging loops log under sync_diff and sync_full
         * instead, and descriptor mismatches go under SYNC_DATABASE.
         */
        private const val LOG_TAG = "UpdateManager"
    }

    /**
     * Result of one fetch. listAdd and listRemove are filled only in non-stepped mode and applied
     * later by updateLocalDataBase, while listAddFull collects the added items of each page in a
     * stepped full sync. type is "diff" or "full" once a loader ran, timeServer holds server unix
     * seconds (0 until a response or the fallback in fetchEmployees), error reflects the most
     * recent request and error4xx marks a client-side HTTP failure.
     */
    data class Sync(
        val listAdd: MutableList<AddedItem> = mutableListOf(),
        val listAddFull: MutableList<AddedItem> = mutableListOf(),
        val listRemove: MutableList<String> = mutableListOf(),
        var type: String? = null,
        var timeServer: Int = 0,
        var error: Boolean = false,
        var error4xx: Boolean = false
    )

    /**
     * Status for the UI: syncInProgress is true from the start of updateLocalDataBase until one of
     * its exits, progressInfo carries the status text and progress the percentage computed in
     * processData.
     */
    override val syncInProgress: MutableLiveData<Boolean> = MutableLiveData()
    override val progressInfo: MutableLiveData<String> = MutableLiveData()
    override val progress: MutableLiveData<Int> = MutableLiveData()
    /**
     * Plain flag mirroring syncInProgress for callers that read it directly; each exit path of
     * updateLocalDataBase resets it.
     */
    override var currenlySyncing: Boolean = false
    /**
     * Pairs of user and message recorded by cancelUserUpdate; cleared at the start of each
     * updateLocalDataBase run.
     */
    private val updateLog = mutableListOf<Pair<User, String>>()
    /**
     * Guard for submitExistedMarks, so that a call made while marks are being sent returns at
     * once.
     */
    override var sendingMarks: Boolean = false
    /**
     * Face detector reused for avatar cropping in precropToFace.
     */
    val faceExtractor = VisionLabsFaceExtractor()

    /**
     * True while employees are being written; processData sets it for each stored employee and
     * several exit paths of updateLocalDataBase clear it.
     */
    override var currentlyAddingPeople: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * setValue rather than postValue, so the values exist before any observer attaches; this
     * requires the constructor to run on the main thread. progressInfo starts with the last-sync
     * description built from stored settings.
     */
    init {
        progress.value = 0
        syncInProgress.value = false
        currentlyAddingPeople.value = false
        currenlySyncing = false
        progressInfo.value = getLastTimeSyncDescription()
    }

    /**
     * Deletes each stored user together with its avatar file; rows whose userUid is null are
     * skipped and stay in the table.
     */
    override fun removeLocalDataBase() {
        Database.dao().getUsers().forEach { user ->
            user.userUid?.let {
                Database.dao().delete(user)
                userAvatarRepository.deleteUserAvatar(it)
            }
        }
    }

    /**
     * Same for the temporary user table, but without touching avatar files; users with a null
     * userUid are kept.
     */
    override fun removeLocalTempDataBase() {
        Database.dao().getTempUsers().forEach { user ->
            user.userUid?.let {
                Database.dao().deleteUserTemp(user)
            }
        }
    }

    /**
     * Deletes each mark returned by the DAO, going through the repository rather than the DAO
     * itself.
     */
    override fun removeMarks() {
        Database.dao().getMarks().forEach {
            markRepository.deleteUserMark(it)
        }
    }

    /**
     * Writes added employees and deletes removed ones. An added item is stored only when its type
     * is "employee" and its key, data and userUuid are all non-null; other items are skipped
     * without a log entry. Each item runs in its own try block, so a failure is logged, noted in
     * ShortLogs when its key is known, and the loop moves on. Stepped syncs call this once per
     * page, so progress is posted only in non-stepped runs, where listAdd is the whole result.
     */
    private fun processData(listAdd: List<AddedItem>?, listRemove: List<String>?) {
        listAdd?.forEachIndexed { i, addedEmployee ->
            val timeNow = System.currentTimeMillis()
            try {
                if (addedEmployee.type == "employee") {
                    val uid = addedEmployee.key
                    if (uid != null) {
                        if (!syncTypeStepped) {
                            // Progress is the one-based position over the list size, truncated:
                            // item 3 of 8 gives 3 / 8 * 100 = 37.5, posted as 37, and the last
                            // item gives exactly 100.
                            val currentStep = i + 1
                            val progressNow: Int = (currentStep.toFloat() / listAdd.size * 100f).toInt()
                            progress.postValue(progressNow)
                        }
                        val employee = addedEmployee.data
                        if (employee != null) {
                            val uuid = employee.userUuid
                            if (uuid != null) {
                                val photoUrl = employee.standardPhotoImage?.uri
                                // cardNumber is parsed with toInt, so a non-numeric or
                                // out-of-range card string throws and the employee is skipped
                                // through the catch below; a missing card or number gives null.
                                val cardNumber =
                                    if (employee.rfidCard != null) employee.rfidCard!!.cardNumber?.toInt() else null
                                var name = ""
                                if (employee.naturalPerson == null || employee.naturalPerson?.fullName != null) {
                                    name = ""
                                }
                                val spec = employee.organization()

                                // Tells observers that users are being added; the flag stays true
                                // until updateLocalDataBase clears it.
                                currentlyAddingPeople.postValue(true)

                                val fullName = employee.naturalPerson?.fullName
                                progressInfo.postValue("проверка $fullName")

                                // ttl arrives in seconds and becomes an absolute expiry in
                                // milliseconds: with timeNow 1,000,000 and ttl 3600 the result is
                                // 1,000,000 + 3,600,000 = 4,600,000; a missing ttl gives timeNow
                                // itself.
                                val ttl = timeNow + (addedEmployee.ttl ?: 0) * 1000L
                                val newUser = User()
                                // processUser fills the new User in place, including avatar and
                                // descriptor; its Boolean result is ignored here, so the row is
                                // stored whether or not the avatar was accepted.
                                processUser(uid, ttl, uuid, newUser, photoUrl, cardNumber, employee.tabNumber, employee.naturalPerson?.fullName ?: "", employee.organization())
                                Database.dao().addUser(newUser)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                log.e(LOG_TAG, ex)
                val uid = addedEmployee.key
                if (uid != null) {
                    log.e(LOG_TAG, "Bad data for employee.uuid=$uid")
                    ShortLogs.add("Сотрудник $uid не сохранен")
                }
            }
        }
        // Removals look the user up by uid; uids not found locally are ignored, and a found user
        // loses both its row and its avatar file.
        listRemove?.forEach { uid ->
            try {
                val employee = Database.dao().getUserByUid(uid)
                if (employee != null) {
                    Database.dao().delete(employee)
                    employee.userUid?.let { userAvatarRepository.deleteUserAvatar(it) }
                }
            } catch (ex: Exception) {
                log.e(LOG_TAG, ex)
            }
        }
    }

    /**
     * Set by loadDiff and loadFull when a failure looks like lost connectivity or a 5xx, and read
     * by updateLocalDataBase right after fetchEmployees.
     */
    private var noInet = false
    /**
     * Local user count taken just before fetching.
     */
    private var countBefore = 0

    /**
     * Runs an incremental sync from the stored syncIdent and returns true only when every page was
     * fetched and each answered with syncType "diff". Without a stored ident it returns false at
     * once with error4xx still false, so fetchEmployees makes no full sync and the empty Sync ends
     * the run as a success.
     */
    private fun loadDiff(sync: Sync): Boolean {
        noInet = false
        var oldSyncIdent = ApplicationSettings.syncIdent;
        if (oldSyncIdent == null || oldSyncIdent.isNullOrEmpty()) {
            return false
        }
        var page : Int? = null
        var firstReq = true
        var newSyncIdent : String? = null
        var response: Response<SyncResp>? = null
        var countRecords = 0
        // error keeps 200 when the call throws before any response exists, so the catch then
        // relies on the exception text alone.
        var error = 200
        sync.listAdd.clear()
        sync.listRemove.clear()
        // Unlike loadFull, there is no retry: any failure, or an answer whose syncType is not
        // "diff", returns false, and the caller falls back to a full sync only when error4xx is
        // set.
        sync.type = "diff"
        // Pages repeat while the server reports 100 or more added plus removed records: counts of
        // 80 and 30 give 110 and ask for another page, 40 and 0 stop. The first request sends no
        // page number, later ones 1, 2 and so on.
        do {
            try {
                response = serverApiClient.sendDataAndMakeSync(page, oldSyncIdent, "diff").blockingGet()
                error = response.code()
                // Retrofit leaves body() null for a non-2xx answer, so the !! throws and the catch
                // below sees error already set to that response code.
                val diff = response.body()!!
                // Any other syncType ends the diff with false and untouched error flags, so
                // fetchEmployees makes no full sync from here.
                if (diff.syncType != "diff") {
                    return false
                }
                // Server settings, clock and the next ident come from the first page only; later
                // pages just carry items.
                if (firstReq) {

                    var changedServerSettings = false

                    // Each setting is written only when it differs, and changedServerSettings
                    // records that at least one changed.
                    diff.timezone?.let {
                        if (it != ApplicationSettings.timeZone) {
                            ApplicationSettings.timeZone = it
                            changedServerSettings = true
                        }
                    }

                    diff.nextSyncAt?.let {
                        val now = TimeProvider.getUnixTimestampFull()
                        // nextSyncAt is a server timestamp, so only its distance from
                        // serverUnixtime is added to the device clock in milliseconds: with
                        // nextSyncAt 1,000,300, serverUnixtime 1,000,000 and now 5,000,000 ms the
                        // due time is 5,300,000 ms, stored as 5,300 seconds. A missing
                        // serverUnixtime counts as 0.
                        val dueMillis = now + (it - (diff.serverUnixtime ?: 0)) * 1000L
                        ApplicationSettings.nextSyncAt = (dueMillis / 1000).toInt()
                    }

                    // serverUnixtime is in seconds; a zero is kept in the Sync but not used to
                    // adjust TimeProvider.
                    diff.serverUnixtime?.let {
                        sync.timeServer = it
                        if (it != 0) {
                            TimeProvider.syncWithServer(it * 1000L)
                        }
                    }

                    diff.recognitionType?.let {
                        // Mapping: "photo" or any unknown value gives DEFAULT_FACE, "qr" gives
                        // QR_WITH_FACE when sendPhoto is true and JUST_QR otherwise, including
                        // when sendPhoto is null.
                        var recoType = RecognitionType.DEFAULT_FACE
                        if (it == "photo") {
                            recoType = RecognitionType.DEFAULT_FACE
                        } else if (it == "qr") {
                            if (diff.sendPhoto == true) {
                                recoType = RecognitionType.QR_WITH_FACE
                            } else {
                                recoType = RecognitionType.JUST_QR
                            }
                        }
                        if (recoType != ApplicationSettings.recoType) {
                            ApplicationSettings.recoType = recoType
                            changedServerSettings = true
                        }
                    }
                    diff.syncEmployees?.let {
                        if (it != ApplicationSettings.syncEmployees) {
                            ApplicationSettings.syncEmployees = it
                            changedServerSettings = true
                        }
                    }

                    diff.acceptAllEmployees?.let {
                        if (it != ApplicationSettings.acceptAllEmployees) {
                            ApplicationSettings.acceptAllEmployees = it
                            changedServerSettings = true
                        }
                    }

                    // Pushes the changed preferences through Supabase.sendPrefs; any failure there
                    // is swallowed so it cannot abort the sync.
                    if (changedServerSettings) {
                        try {
                            Supabase.sendPrefs()
                        } catch (ex0: java.lang.Exception) {}
                    }

                    // The new ident is only held locally and stored after the last page, so a
                    // failed diff keeps the old ident and the next run repeats the same diff.
                    newSyncIdent = diff.syncIdent
                }
                val countRecordsAdd = diff.addedItemsCount ?: 0
                val countRecordsRmv = diff.removedItemsCount ?: 0
                // countRecords uses the server's counts, not the lengths of the item lists on this
                // page, to decide on another page.
                countRecords = countRecordsAdd + countRecordsRmv
                // Stepped mode writes each page at once, so the lists in Sync stay empty;
                // otherwise items accumulate for updateLocalDataBase to apply in one pass.
                if (syncTypeStepped) {
                    val countItemsOnPage = (diff.addedItems?.size ?: 0) + (diff.removedItems?.size ?: 0)
                    progressInfo.postValue("Доступны данные о ${countItemsOnPage} сотрудниках")
                    processData(diff.addedItems, diff.removedItems)
                } else {
                    diff.addedItems?.let { sync.listAdd.addAll(it) }
                    diff.removedItems?.let { sync.listRemove.addAll(it) }
                    val countItems = sync.listAdd.size + sync.listRemove.size
                    progressInfo.postValue("Доступна информация о ${countItems} сотрудниках")
                }

                if (firstReq) {
                    page = 1
                } else {
                    page = page!! + 1
                }
                // A successful page clears error and the blocked state; error4xx is not reset
                // here.
                sync.error = false
                ApplicationSettings.isBlocked = false
                firstReq = false
            } catch (ex: Exception) {
                // Classifies the failure first from the response code, when there was one, then
                // from three-digit numbers in the exception text.
                sync.error = true

                var is400 = error in 400..499
                var is403 = error == 403
                var is500 = error in 500..599
                // Код ответа может содержаться только в тексте исключения
                try {
                    // Takes the first standalone 5xx number in the message, so "HTTP 503 Service
                    // Unavailable" yields 503. A null message makes matcher throw, which the
                    // surrounding empty catch absorbs.
                    val serverErrorPattern = Pattern.compile("\\b(5[0-9]{2})\\b")
                    val serverErrorMatcher = serverErrorPattern.matcher(ex.message)
                    if (serverErrorMatcher.find()) {
                        val n = serverErrorMatcher.group(1)?.toInt()
                        if (n in 500..599 == true) {
                            is500 = true
                        }
                    }
                } catch (ex400: java.lang.Exception) {}
                try {
                    // Same for 4xx; a 403 sets is403 as well as is400, and both patterns may match
                    // the same message.
                    val clientErrorPattern = Pattern.compile("\\b(4[0-9]{2})\\b")
                    val clientErrorMatcher = clientErrorPattern.matcher(ex.message)
                    if (clientErrorMatcher.find()) {
                        val n = clientErrorMatcher.group(1)?.toInt()
                        if (n in 400..499 == true) {
                            is400 = true
                        }
                        if (n == 403) {
                            is403 = true
                        }
                    }
                } catch (ex400: java.lang.Exception) {}

                // error4xx is what makes fetchEmployees drop the ident and rerun a full sync.
                if (is400) {
                    sync.error4xx = true
                }
                // is403 is persisted on a 403 and cleared by any other failure, while successful
                // pages leave it unchanged.
                if (is403) {
                    if (!ApplicationSettings.is403) {
                        ApplicationSettings.is403 = true
                    }
                } else if (ApplicationSettings.is403) {
                    ApplicationSettings.is403 = false
                }

                // Unresolvable hosts, refused connections and any 5xx all count as no internet,
                // which updateLocalDataBase reports ahead of the generic fetch error.
                val resolveHost = ex.message?.contains("Unable to resolve host") ?: false
                val connectHost = ex.message?.contains("failed to connect") ?: false
                if (resolveHost || connectHost || is500) {
                    noInet = true
                }
                log.e("sync_diff", ex)
                var blocked = false
                // The error body can be read only once; here only "is disabled" marks the device
                // blocked, and "is used on another device" changes nothing.
                var errorBodyRaw = response?.errorBody()?.string();
                if (errorBodyRaw != null) {
                    if (errorBodyRaw.contains("is used on another device") == true) {

                    } else if (errorBodyRaw.contains("is disabled") == true) {
                        blocked = true
                    }
                }
                if (blocked) {
                    ApplicationSettings.isBlocked = true
                }
                // After any failure the next sync is set ten minutes ahead: now plus 600,000 ms,
                // stored in seconds, replacing any nextSyncAt taken from the first page.
                val timeNow = TimeProvider.getUnixTimestampFull()
                val dueMillis = timeNow + (60 * 10) * 1000L
                ApplicationSettings.nextSyncAt = (dueMillis / 1000).toInt()

                // Pages already written in stepped mode stay in the database even though the diff
                // reports failure.
                return false
            }

        } while (countRecords >= 100);

        if (newSyncIdent != null) {
            ApplicationSettings.syncIdent = newSyncIdent;
        }

        return true
    }

    /**
     * Downloads the complete employee list, and in stepped mode can resume at
     * ApplicationSettings.lastPage under fullSyncIdentInProgress. The loop goes on while a page
     * reports 100 or more added records, or while a restart is pending and fewer than two retries
     * were used: a first non-network failure restarts from the first page, a second one ends the
     * run, and a network or 5xx failure ends it at once.
     */
    private fun loadFull(sync: Sync) {
        noInet = false
        var page : Int? = null
        var firstReq = true
        var newSyncIdent : String? = null
        var response: Response<SyncResp>? = null
        var countRecords = 0
        var error = 200
        var retry = 0
        var blocked = false
        var timeNext = 0
        sync.listAdd.clear()
        sync.listRemove.clear()
        sync.type = "full"
        // Продолжение пошаговой полной синхронизации с сохранённой страницы
        if (ApplicationSettings.lastPage > 0 && syncTypeStepped) {
            // Resuming needs both a saved page and the ident it belonged to; without the ident the
            // saved page is discarded. Non-stepped runs always start from scratch.
            if (!ApplicationSettings.fullSyncIdentInProgress.isNullOrEmpty()) {
                page = ApplicationSettings.lastPage
                newSyncIdent = ApplicationSettings.fullSyncIdentInProgress
            } else {
                ApplicationSettings.lastPage = 0
            }
        } else {
            ApplicationSettings.lastPage = 0
        }
        do {
            try {
                // A fresh run sends no page and no ident at first; a resumed run sends the saved
                // page and ident, and later requests carry the ident from the first answer.
                response = serverApiClient.sendDataAndMakeSync(page, newSyncIdent, "full").blockingGet()
                error = response.code()
                // As in loadDiff, a non-2xx answer throws here with error already holding its
                // code.
                val full = response.body()!!
                if (firstReq == false) {
                    // If the server's ident changes between pages the collected pages no longer
                    // belong together, so everything is reset and the loop restarts from the first
                    // page; continue jumps to the loop condition, which holds because firstReq is
                    // true again while retry is below 2.
                    if (full.syncIdent != newSyncIdent) {
                        page = null
                        newSyncIdent = null
                        firstReq = true
                        ApplicationSettings.syncIdent = null
                        sync.listAdd.clear()
                        sync.listAddFull.clear()
                        sync.listRemove.clear()
                        continue
                    }
                }
                // Settings are applied as in loadDiff, except that nextSyncAt is kept in timeNext
                // and stored only after the whole full sync succeeds.
                if (firstReq) {
                    var changedServerSettings = false
                    full.timezone?.let {
                        if (it != ApplicationSettings.timeZone) {
                            ApplicationSettings.timeZone = it
                            changedServerSettings = true
                        }
                    }
                    full.nextSyncAt?.let {
                        val now = TimeProvider.getUnixTimestampFull()
                        val dueMillis = now + (it - (full.serverUnixtime ?: 0)) * 1000L
                        timeNext = (dueMillis / 1000).toInt()
                    }
                    full.serverUnixtime?.let {
                        sync.timeServer = it
                        if (it != 0) {
                            TimeProvider.syncWithServer(it * 1000L)
                        }
                    }
                    full.recognitionType?.let {
                        var recoType = RecognitionType.DEFAULT_FACE
                        if (it == "photo") {
                            recoType = RecognitionType.DEFAULT_FACE
                        } else if (it == "qr") {
                            if (full.sendPhoto == true) {
                                recoType = RecognitionType.QR_WITH_FACE
                            } else {
                                recoType = RecognitionType.JUST_QR
                            }
                        }
                        if (recoType != ApplicationSettings.recoType) {
                            ApplicationSettings.recoType = recoType
                            changedServerSettings = true
                        }
                    }
                    full.syncEmployees?.let {
                        if (it != ApplicationSettings.syncEmployees) {
                            ApplicationSettings.syncEmployees = it
                            changedServerSettings = true
                        }
                    }
                    full.acceptAllEmployees?.let {
                        if (it != ApplicationSettings.acceptAllEmployees) {
                            ApplicationSettings.acceptAllEmployees = it
                            changedServerSettings = true
                        }
                    }

                    if (changedServerSettings) {
                        try {
                            Supabase.sendPrefs()
                        } catch (ex0: java.lang.Exception) {}
                    }

                    newSyncIdent = full.syncIdent
                    // Stored at once so that a stepped run interrupted after this page can resume
                    // under the same ident.
                    ApplicationSettings.fullSyncIdentInProgress = newSyncIdent
                }
                // Only the added count decides on another page here; removed items do not extend a
                // full sync.
                countRecords = full.addedItemsCount ?: 0
                if (syncTypeStepped) {
                    val countItemsOnPage = (full.addedItems?.size ?: 0) + (full.removedItems?.size ?: 0)
                    progressInfo.postValue("Доступны данные о ${countItemsOnPage} сотрудниках")

                    // listAddFull gathers the added items of each stepped page, while listAdd
                    // stays empty so updateLocalDataBase takes its empty-result branch.
                    full.addedItems?.let { sync.listAddFull.addAll(it) }

                    processData(full.addedItems, full.removedItems)
                } else {
                    full.addedItems?.let { sync.listAdd.addAll(it) }
                    full.removedItems?.let { sync.listRemove.addAll(it) }
                    val countItems = sync.listAdd.size + sync.listRemove.size
                    progressInfo.postValue("Доступны данные о ${countItems} сотрудниках")
                }

                // page ends up as the next page to request: after pages null and 1 are fetched it
                // holds 2, and a stepped run stopped there resumes by asking for page 2.
                if (page == null) {
                    page = 1
                } else {
                    page = page!! + 1
                }
                if (syncTypeStepped) {
                    ApplicationSettings.lastPage = page
                    ApplicationSettings.fullSyncIdentInProgress = newSyncIdent
                }
                sync.error = false
                ApplicationSettings.isBlocked = false
                // Unlike loadDiff a successful page clears error4xx, so a 4xx from the diff that
                // led here does not survive a good full page.
                sync.error4xx = false
                firstReq = false
            } catch (ex: Exception) {
                sync.error = true
                // Zeroing countRecords leaves only the retry clause to keep the loop going.
                countRecords = 0
                var is400 = error in 400..499
                var is403 = error == 403
                var is500 = error in 500..599
                // Код ответа может содержаться только в тексте исключения
                try {
                    val serverErrorPattern = Pattern.compile("\\b(5[0-9]{2})\\b")
                    val serverErrorMatcher = serverErrorPattern.matcher(ex.message)
                    if (serverErrorMatcher.find()) {
                        val n = serverErrorMatcher.group(1)?.toInt()
                        if (n in 500..599 == true) {
                            is500 = true
                        }
                    }
                } catch (ex400: java.lang.Exception) {}
                try {
                    val clientErrorPattern = Pattern.compile("\\b(4[0-9]{2})\\b")
                    val clientErrorMatcher = clientErrorPattern.matcher(ex.message)
                    if (clientErrorMatcher.find()) {
                        val n = clientErrorMatcher.group(1)?.toInt()
                        if (n in 400..499 == true) {
                            is400 = true
                        }
                        if (n == 403) {
                            is403 = true
                        }
                    }
                } catch (ex400: java.lang.Exception) {}

                val resolveHost = ex.message?.contains("Unable to resolve host") ?: false
                val connectHost = ex.message?.contains("failed to connect") ?: false
                // Connectivity problems and 5xx keep the ident and the saved page for a later
                // resume, end the loop and never count as 4xx. Other failures drop the ident and
                // restart from the first page.
                if (resolveHost || connectHost || is500) {
                    is400 = false
                    noInet = true
                    firstReq = false
                } else {
                    log.e("sync_full", ex)
                    page = null
                    newSyncIdent = null
                    firstReq = true
                    ApplicationSettings.syncIdent = null
                    retry++
                }
                if (is400) {
                    sync.error4xx = true
                }
                if (is403) {
                    if (!ApplicationSettings.is403) {
                        ApplicationSettings.is403 = true
                    }
                } else if (ApplicationSettings.is403) {
                    ApplicationSettings.is403 = false
                }

                // Collected items are discarded after any failure; pages already written in
                // stepped mode remain in the database.
                sync.listAdd.clear()
                sync.listAddFull.clear()
                sync.listRemove.clear()

                var errorBodyRaw = response?.errorBody()?.string();
                if (errorBodyRaw != null) {
                    if (errorBodyRaw.contains("is used on another device") == true) {
                        // The banner appears only when the main activity exists; a blocked device
                        // is recorded after the loop.
                        val main = ApplicationMain.mainActivity()
                        main?.let {
                            it.showAnotherLoggedBanner()
                        }
                    } else if (errorBodyRaw.contains("is disabled") == true) {
                        blocked = true
                    }
                }
            }
        } while (countRecords >= 100 || (firstReq && retry < 2));

        // Success commits the ident, the server's next sync time (0 when the server sent none) and
        // loadedFullSync, which makes later runs use loadDiff.
        if (!sync.error) {
            ApplicationSettings.lastPage = 0
            ApplicationSettings.nextSyncAt = timeNext
            ApplicationSettings.syncIdent = newSyncIdent
            ApplicationSettings.fullSyncIdentInProgress = null
            ApplicationSettings.loadedFullSync = true
        } else {
            // After a failure a 4xx resets all full-sync state so the next run starts a new full
            // sync, while other failures keep the next page for a stepped resume. The next attempt
            // is then set ten minutes ahead.
            if (sync.error4xx || !syncTypeStepped) {
                ApplicationSettings.lastPage = 0
            } else {
                ApplicationSettings.lastPage = page ?: 0
            }
            if (sync.error4xx) {
                ApplicationSettings.lastPage = 0
                ApplicationSettings.fullSyncIdentInProgress = null
                ApplicationSettings.loadedFullSync = false
                ApplicationSettings.syncIdent = null
            } else {
                if (syncTypeStepped) {
                    ApplicationSettings.lastPage = page ?: 0
                }
            }
            if (blocked) {
                ApplicationSettings.isBlocked = true
            }
            val timeNow = TimeProvider.getUnixTimestampFull()
            val dueMillis = timeNow + (60 * 10) * 1000L
            ApplicationSettings.nextSyncAt = (dueMillis / 1000).toInt()
        }
    }


    /**
     * Set from ApplicationSettings.syncType at the start of each updateLocalDataBase run and read
     * by processData, loadDiff and loadFull; a value of 1 means pages are written as they arrive.
     */
    var syncTypeStepped = false

    /**
     * Chooses full or diff sync and returns the Sync the chosen loader filled. A diff that fails
     * with a 4xx clears the ident and loadedFullSync and runs a full sync into the same Sync,
     * whose lists loadFull clears first.
     */
    private fun fetchEmployees(): Sync {
        val sync = Sync();

        progressInfo.postValue("Получение данных о сотрудниках...")


        if (!ApplicationSettings.loadedFullSync) {
            loadFull(sync)
        } else {
            if (!loadDiff(sync)) {
                if (sync.error4xx) {
                    ApplicationSettings.syncIdent = null
                    ApplicationSettings.loadedFullSync = false
                    loadFull(sync)
                }
            }
        }

        // Without a server time the device clock, converted to seconds, is used, so syncTime in
        // updateLocalDataBase is not left at zero.
        if (sync.timeServer == 0) {
            sync.timeServer = (TimeProvider.getUnixTimestampFull() / 1000).toInt()
        }
        return sync
    }

    /**
     * Runs one sync end to end. Each early exit clears isBlockCameraTillSync, currenlySyncing and
     * syncInProgress before returning. lastSuccessDataBaseSyncTime is written on the empty-result
     * path and after a normal finish; the other returns and any exception leave it unchanged.
     */
    override fun updateLocalDataBase(removeOld: Boolean) {
        var success = true
        var syncTime = 0L

        try {
            ShortLogs.add("Начало синхронизации")
            // Recorded before anything can fail, so the status text shows the time of the last
            // attempt, successful or not.
            ApplicationSettings.lastDataBaseSyncTime = TimeProvider.getUnixTimestampFull()
            syncTypeStepped = ApplicationSettings.syncType == 1

            updateLog.clear()

            syncInProgress.postValue(true)
            currenlySyncing = true
            progressInfo.postValue("Подготовка...")

            // checkLocalCredentials returns true when login or password is missing; it has already
            // posted its own message, which the next status text replaces.
            if (checkLocalCredentials()) {
                ApplicationSettings.isBlockCameraTillSync = false
                currenlySyncing = false
                syncInProgress.postValue(false)
                progressInfo.postValue("Отсутствуют данные авторизации")
                log.e(LOG_TAG, "Ошибка синхронизации: checkLocalCredentials()")
                return
            }

            // Extended search mode skips the sync entirely without touching the status text.
            if (ApplicationSettings.isExtendedSearch) {
                ApplicationSettings.isBlockCameraTillSync = false
                currenlySyncing = false
                syncInProgress.postValue(false)
                currentlyAddingPeople.postValue(false)
                return
            }

            ShortLogs.add("Синхронизация: получение данных с сервера")
            progressInfo.postValue("Получение данных с сервера...")

            countBefore = Database.dao().getCount()
            val sync = fetchEmployees()
            // Server seconds to milliseconds, kept for lastSuccessDataBaseSyncTime at the end.
            syncTime = sync.timeServer * 1000L

            // Checked before sync.error because a connectivity failure sets both; code 400 is
            // stored for the status text in either case.
            if (noInet) {
                ApplicationSettings.isBlockCameraTillSync = false
                currenlySyncing = false
                syncInProgress.postValue(false)
                progressInfo.postValue("Отсутствует подключение к интернету")
                ApplicationSettings.lastSuccessDataCode = 400
                log.e(LOG_TAG, "Ошибка синхронизации: checkTokenRelevance()")
                return
            }

            if (sync.error) {

                ApplicationSettings.isBlockCameraTillSync = false
                currenlySyncing = false
                syncInProgress.postValue(false)
                progressInfo.postValue("Ошибка получения сотрудников с сервера")
                ApplicationSettings.lastSuccessDataCode = 400
                log.e(LOG_TAG, "Ошибка синхронизации")
                return
            }

            // An empty result still counts as a successful sync for the status text. A stepped
            // sync ends here too, its pages already written, so the users' cache is refreshed.
            if (sync.listAdd.isEmpty() && sync.listRemove.isEmpty() ) {
                ApplicationSettings.isBlockCameraTillSync = false
                currenlySyncing = false
                EventBus.getDefault().post(UsersUpdateEvent())
                ApplicationSettings.lastSuccessDataBaseSyncTime = sync.timeServer * 1000L
                ApplicationSettings.lastSuccessDataCode = 200
                progressInfo.postValue(getLastTimeSyncDescription())
                syncInProgress.postValue(false)
                currentlyAddingPeople.postValue(false)
                ShortLogs.add("Синхронизация окончена")
                return
            }

            // Non-stepped runs apply the collected lists now; the snapshot of saved users is taken
            // first so the full-sync cleanup compares against users that existed before this sync.
            if (!syncTypeStepped) {

                val savedEmployees = Database.dao().getUsers()

                log.d("SYNC_DATABASE", "1. employees = ${sync.listAdd.size}, savedEmployees = ${savedEmployees.size}")

                ShortLogs.add("Получено ${sync.listAdd.size} сотрудников с сервера, на удаление " + sync.listRemove.size + ", в локальной базе - " + savedEmployees.size);

                progressInfo.postValue("Обновление локальных данных...")

                processData(sync.listAdd, sync.listRemove)

                // При полной синхронизации удаляются сотрудники, которых нет в ответе сервера
                if (sync.type == "full") {
                    // Each pre-existing user without a matching userUuid in listAdd is deleted
                    // with its avatar; an item that processData skipped still counts as a match.
                    // The lookup scans listAdd once per user, so its cost grows with the product
                    // of both sizes.
                    for (user in savedEmployees) {
                        try {
                            val someItem = sync.listAdd.find { employee -> employee.data?.userUuid == user.userUid }
                            if (someItem == null) {
                                Database.dao().delete(user)
                                val userId = user.userUid
                                if (userId != null) {
                                    userAvatarRepository.deleteUserAvatar(userId)
                                }
                            }
                        } catch (ex: Exception) {
                            log.e(LOG_TAG, ex)
                        }
                    }
                }
            }

            ShortLogs.add("Синхронизация окончена")
            ApplicationSettings.isBlockCameraTillSync = false
            currenlySyncing = false
            EventBus.getDefault().post(UsersUpdateEvent())
            ApplicationSettings.lastSuccessDataCode = 200
            progressInfo.postValue(getLastTimeSyncDescription())
            syncInProgress.postValue(false)
            currentlyAddingPeople.postValue(false)
        } catch (ex: Exception) {
            success = false
            val resolveHostError = ex.message?.contains("Unable to resolve host") ?: false
            ApplicationSettings.lastSuccessDataCode = 400
            progressInfo.postValue(getLastTimeSyncDescription())
            val exception = ex.message?.contains("End of input at line 1 column 1 path $") ?: false
            ApplicationSettings.isBlockCameraTillSync = false
            currenlySyncing = false
            syncInProgress.postValue(false)
            currentlyAddingPeople.postValue(false)
            if (!exception) {
                ShortLogs.add("Ошибка синхронизации при получении сотрудников с сервера")
                if (resolveHostError)
                    progressInfo.postValue("Отсутствует подключение к интернету")
                else
                    progressInfo.postValue(getLastTimeSyncDescription())
            }
            log.e(LOG_TAG, ex)
        }

        if (success) {
            ApplicationSettings.lastSuccessDataBaseSyncTime = syncTime
        }
    }

    /**
     * Joins the stack frames, each followed by a newline; a null array gives an empty string.
     */
    fun Array<StackTraceElement>?.toString(): String {
        if (this == null) {
            return ""
        }
        val sb = StringBuilder()
        for (element in this) {
            sb.append(element.toString())
            sb.append("\n")
        }
        return sb.toString()
    }

    /**
     * Returns true when the login or the password is null or empty, after posting an error text;
     * callers treat true as a reason to stop.
     */
    private fun checkLocalCredentials(): Boolean {
        var login = ApplicationSettings.calvalixAccountLogin
        var password = ApplicationSettings.calvalixAccountPassword

        if (login.isNullOrEmpty() || password.isNullOrEmpty()) {
            progressInfo.postValue("Ошибка: Обновите данные аккаунта")
            return true
        }
        return false
    }

    /**
     * Fills newUser from the server fields and handles its avatar. Without a photo URL the image
     * and descriptor are cleared and the avatar file removed; with one, the avatar is downloaded
     * and a descriptor derived. Returns false only when a downloaded avatar yields no usable
     * descriptor. When the download fails, imageUrl and descriptor keep whatever a fresh User
     * holds.
     */
    private fun processUser(key: String, ttl: Long, uuid: String, newUser: User, photoUrl: String?, cardNumber: Int?, tabNumber: String?, fullName: String, spec: String?): Boolean {
        newUser.kkey = key
        newUser.ttl = ttl
        newUser.name = fullName
        newUser.userUid = uuid
        newUser.cardNumber = cardNumber
        newUser.tabNumber = tabNumber
        newUser.spec = spec

        var imageUpdated = false

        var newImageUrl = photoUrl

        if (newImageUrl != null) {
            imageUpdated = updateUserImage(newUser, newImageUrl)
        } else {
            newUser.imageUrl = ""
            newUser.descriptor = null
            // userUid was just set from the non-null uuid, so the !! holds.
            userAvatarRepository.deleteUserAvatar(newUser.userUid!!)
        }

        if (imageUpdated) {
            newUser.imageUrl = newImageUrl
            val success = updateUserBiometrics(newUser)
            // A descriptor counts as usable only when present and at least 264 bytes long; a
            // shorter or missing one cancels the image.
            if (success == null || success.isEmpty() || success.size < 264) {
                cancelUserImageUpdate(newUser, "Bad Avatar image for " + newUser.name)
                return false
            }
        }

        return true
    }

    /**
     * Keeps the image when a descriptor is already set; otherwise clears imageUrl and deletes the
     * avatar file.
     */
    private fun cancelUserImageUpdate(user: User, message: String) {
        if (user.descriptor != null) {
            return
        }
        user.imageUrl = ""
        userAvatarRepository.deleteUserAvatar(user.userUid)
    }

    /**
     * Removes the user's avatar and row, records the message in updateLog and shows it as status.
     */
    private fun cancelUserUpdate(newUser: User, message: String) {
        rolloutUser(newUser)
        updateLog.add(Pair(newUser, message))
        progressInfo.postValue(message)
    }

    /**
     * Derives descriptors from the avatar file for the user's uid and compares them with
     * WrapperJNI.matchDescriptors. A score above 0.8 stores the descriptor on the user and returns
     * it; a lower score or a failed derivation returns null, which processUser treats as a
     * rejected avatar.
     */
    private fun updateUserBiometrics(newUser: User): ByteArray? {
        val lastAvatarFile: File = userAvatarRepository.getUserAvatarFile(newUser.userUid!!)
        val lastDesc = getDescriptor(lastAvatarFile)
        val newAvatarFile: File = userAvatarRepository.getUserAvatarFile(newUser.userUid!!)
        val newDesc = getDescriptor(newAvatarFile)
        if (lastDesc == null || newDesc == null) {
            return null
        }
        if (WrapperJNI.matchDescriptors(lastDesc, newDesc) > 0.8) {
            newUser.descriptor = lastDesc
            return lastDesc
        } else {
            log.d("SYNC_DATABASE", "Different descriptors for $newUser")
        }
        return null
    }

    /**
     * Tries the download up to four times: count is raised before each attempt, and the loop stops
     * once one succeeds or count reaches 4.
     */
    private fun updateUserImage(user: User, newImageUrl: String): Boolean {
        var finishedUpdate = false
        val lastAvatarFile: File = userAvatarRepository.getUserAvatarFile(user.userUid!!)

        var count = 0

        do {
            count++

            finishedUpdate = downloadAvatar(lastAvatarFile, newImageUrl)

        } while (finishedUpdate == false && count <= 3)

        return finishedUpdate
    }

    /**
     * Loads the image over HttpURLConnection, falls back to BitmapDecoder, crops it towards the
     * face and writes it as PNG. Returns false only when neither loader produced a bitmap; a
     * failure while writing is logged and the method still returns true.
     */
    private fun downloadAvatar(userAvatarFile: File, newImageUrl: String): Boolean {
        var bitmap: Bitmap? = getBitmapFromURL(newImageUrl)

        if (bitmap == null) {
            val bitmapBuilder = BitmapDecoder.from(newImageUrl, false).useBuiltInDecoder()
            bitmap = bitmapBuilder.decode()
            if (bitmap == null) {
                return false
            }
        }

        var newBitmap = precropToFace(bitmap)

        try {
            // createNewFile only creates the file when it is missing, and FileOutputStream then
            // overwrites it. PNG is lossless, so the quality argument of 100 has no effect.
            userAvatarFile.createNewFile()

            val ostream = FileOutputStream(userAvatarFile)
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            ostream.close()
        } catch (ex: java.lang.Exception) {
            log.e(LOG_TAG, ex)
        }

        return true
    }

    /**
     * Copies the raw pixels into a byte array sized rowBytes times height and passes it with the
     * dimensions to the face extractor. Only the first face is considered: the bitmap is cropped
     * to it when AvatarFaceValidator.validateFaceSize returns false for that rectangle, and
     * returned unchanged when no face is found, the check passes or the crop throws.
     */
    private fun precropToFace(bitmap: Bitmap): Bitmap {
        val bb = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight())
        bitmap.copyPixelsToBuffer(bb)
        val pixels = bb.array()
        val faces = faceExtractor
            .getFaces(pixels, bitmap.width, bitmap.height)

        if (faces.isNotEmpty()) {
            val rect = faces[0]
            if (!AvatarFaceValidator.validateFaceSize(
                    bitmap.width,
                    bitmap.height,
                    rect
                )
            ) {

                return try {
                    bitmap.cropTo(rect)
                } catch (cropEx: Exception) {
                    bitmap
                }
            }
        }
        return bitmap
    }

    /**
     * Returns null on any IOException, a malformed URL included; decodeStream itself returns null
     * for data that is not an image, which makes downloadAvatar try BitmapDecoder.
     */
    private fun getBitmapFromURL(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            log.e(LOG_TAG, e)
            null
        }
    }


    /**
     * Decodes the avatar file and lets Utils.processBitmap derive the descriptor; a null result
     * from it gives null.
     */
    private fun getDescriptor(userAvatarFile: File): ByteArray? {
        val bitmap = BitmapFactory.decodeFile(userAvatarFile.absolutePath)
        val bitmapWithFaceDescriptor = Utils.processBitmap(bitmap)
        return bitmapWithFaceDescriptor?.descriptor
    }

    /**
     * Deletes the avatar file first, then the row.
     */
    private fun rolloutUser(newUser: User) {
        userAvatarRepository.deleteUserAvatar(newUser.userUid!!)
        Database.dao().delete(newUser)
    }


    /**
     * Builds the status line from lastDataBaseSyncTime, a millisecond timestamp, formatted as
     * dd.MM.yyyy HH:mm in the server's time zone; TimeZone.getTimeZone falls back to GMT for an
     * unknown ID. With employee sync enabled the text also shows lastSuccessDataCode, 200 or 400
     * as set by updateLocalDataBase.
     */
    private fun getLastTimeSyncDescription(): String {
        val writeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm")
        val timeZone = ApplicationSettings.timeZone
        writeFormat.timeZone = TimeZone.getTimeZone(timeZone);
        val timeSync = ApplicationSettings.lastDataBaseSyncTime
        val date = Date(timeSync)
        val readDate = writeFormat.format(date)

        if (!ApplicationSettings.syncEmployees) {
            return "Последняя связь с сервером " + readDate
        } else {
            return "Последняя синхронизация " + readDate + " (" + ApplicationSettings.lastSuccessDataCode + ")"
        }
    }

    /**
     * Sends stored marks unless a send is already running. Exceptions from submitMarks come back
     * as a value and are logged here before the guard is released.
     */
    override fun submitExistedMarks() {
        if (sendingMarks) {
            log.d(LOG_TAG, "Currently sending marks")
            return
        }
        sendingMarks = true
        val error = submitMarks()
        if (error != null) {
            log.e(LOG_TAG, error)
        }
        sendingMarks = false
    }

    /**
     * Sends each pending mark and deletes it once the server accepts it. With
     * isPassAndCancelButtonsVisible only submitted marks are taken, otherwise all marks. Each mark
     * has its own handlers, so one failure does not stop the rest; only an exception outside them
     * ends the loop and is returned.
     */
    private fun submitMarks(): Exception? {
        try {
            var marks = if (ApplicationSettings.isPassAndCancelButtonsVisible) {
                markRepository.getSubmittedMarks()
            } else {
                markRepository.getMarks()
            }

            // Однократное удаление отметок старше трёх недель
            if (!ApplicationSettings.isDeletedOldMarksAfterUpdate) {
                // The flag is set before the purge, so it runs once even if it stops midway. Ages
                // are in seconds: 3 * 7 * 24 * 60 * 60 = 1,814,400, and a mark without time counts
                // as time 0 and is therefore removed.
                ApplicationSettings.isDeletedOldMarksAfterUpdate = true
                for (mark in marks) {
                    val cur = TimeProvider.getUnixTimestamp()
                    val markTime = mark.time
                    val len = (cur - (markTime ?: 0L))
                    if (len >= 3 * 7 * 24 * 60 * 60) {
                        markRepository.deleteUserMark(mark)
                    }
                }
                // The list is read again so purged marks are not sent.
                marks = if (ApplicationSettings.isPassAndCancelButtonsVisible) {
                    markRepository.getSubmittedMarks()
                } else {
                    markRepository.getMarks()
                }
            }

            if (marks.isEmpty()) {
                sendingMarks = false
                return null
            }

            // Credentials are checked only once there is something to send.
            if (checkLocalCredentials()) {
                log.d(LOG_TAG, "Broken credentials")
                sendingMarks = false
                return null
            }

            if (marks.isEmpty()) {
                return null
            }

            log.d(LOG_TAG, "sync started")

            val count = marks.size;
            var countSend = 0;
            var countNoSend = 0;

            for (item in marks) {
                log.d(LOG_TAG, "sync started for " + item.id)

                // Quarantined marks are deleted without being sent and count as unsent in the
                // summary.
                if (MarkQuarantine.contains(item.id)) {
                    log.d(LOG_TAG, "skip quarantined id=${item.id}")
                    try {
                        markRepository.deleteUserMark(item)
                    } catch (ex: java.lang.Exception) {
                        log.e(LOG_TAG, ex)
                    }
                    continue
                }

                if (ApplicationSettings.fastMark) {
                    // Быстрая отметка: ответ сервера содержит данные сотрудника
                    var resp: Response<AddedItem>? = null
                    var caught: Exception? = null
                    var addedEmployeeForFastMark: AddedItem? = null
                    try {
                        // A non-2xx answer does not throw here, so its code is inspected directly.
                        // With isClearMarksForDeleted a 422 also deletes the mark, and any 422
                        // removes the mark's temporary user.
                        resp = serverApiClient.sendUserMarkWithResponse(item, false).blockingGet()
                        if (resp.isSuccessful) {
                            countSend++
                            Supabase.incReports()
                            markRepository.deleteUserMark(item)
                        } else if (ApplicationSettings.isClearMarksForDeleted && resp.code() == 422) {
                            markRepository.deleteUserMark(item)
                        }

                        if (resp.code() == 422) {
                            item.userUid?.let { userUid ->
                                markRepository.deleteTempUser(userUid)
                            }
                        }

                        // The body is null for a non-2xx answer, so the steps below then do
                        // nothing.
                        addedEmployeeForFastMark = resp.body()
                    } catch (ex: java.lang.Exception) {
                        caught = ex
                    }

                    // Обработка EmployeeUuidError из ответа; ошибки здесь игнорируются
                    if (caught == null) {
                        try {
                            val err = addedEmployeeForFastMark?.employeeUuidError()
                            val errType = err?.type
                            if (errType == EmployeeUuidError.FIRED) {
                                item.userUid?.let { markRepository.deleteTempUser(it) }
                            } else if (errType == EmployeeUuidError.NOT_ALLOWED_ON_TABLET) {
                                item.userUid?.let { markRepository.deleteTempUser(it) }
                            }
                        } catch (ignored: Exception) {
                        }

                        // Сохранение сотрудника из ответа во временную базу
                        try {
                            // The employee returned with the mark is cached as a temporary user; a
                            // failure here is counted and logged like a send failure, although the
                            // mark may already be deleted.
                            val employee = addedEmployeeForFastMark?.toUser()
                            if (employee != null) {
                                markRepository.addTempUser(employee)
                            }
                        } catch (ex: java.lang.Exception) {
                            caught = ex
                        }
                    }

                    // With isClearMarksForDeleted, an exception whose message mentions 422 deletes
                    // the mark and its temporary user unless the error body says it is used on
                    // another device; with no error body only the mark is deleted.
                    if (caught != null) {
                        countNoSend++
                        if (ApplicationSettings.isClearMarksForDeleted) {
                            try {
                                if (caught.message?.contains("422") == true) {
                                    val errBody = resp?.errorBody()?.string()
                                    if (errBody != null) {
                                        if (!errBody.contains("is used on another device")) {
                                            markRepository.deleteUserMark(item)
                                            item.userUid?.let { markRepository.deleteTempUser(it) }
                                        }
                                    } else {
                                        markRepository.deleteUserMark(item)
                                    }
                                }
                            } catch (ex: java.lang.Exception) {
                                log.e(LOG_TAG, ex)
                            }
                        }
                        log.e(LOG_TAG, caught)
                    }
                    continue
                }

                // Regular path: the same acceptance and 422 rules as the fast path, without
                // temporary users.
                var response: Response<Void>? = null
                try {
                    response = serverApiClient.sendUserMark(item).blockingGet()
                    if (response.isSuccessful) {
                        countSend++
                        Supabase.incReports()
                        markRepository.deleteUserMark(item)
                    } else if (ApplicationSettings.isClearMarksForDeleted && response.code() == 422) {
                        markRepository.deleteUserMark(item)
                    }
                } catch (ex: java.lang.Exception) {
                    countNoSend++
                    if (ApplicationSettings.isClearMarksForDeleted) {
                        try {
                            if (ex.message?.contains("422") == true) {
                                val errBody = response?.errorBody()?.string()
                                if (errBody != null) {
                                    if (!errBody.contains("is used on another device")) {
                                        markRepository.deleteUserMark(item)
                                    }
                                } else {
                                    markRepository.deleteUserMark(item)
                                }
                            }
                        } catch (ex2: java.lang.Exception) {
                            log.e(LOG_TAG, ex2)
                        }
                    }
                    log.e(LOG_TAG, ex)
                }
            }

            // The unsent figure is count minus countSend, so it includes quarantined and failed
            // marks: 10 marks with 7 sent log 7 and 3.
            if (countSend > 0) {
                ShortLogs.add("Отправлено " + countSend + " отметок, " + (count - countSend) + " не отправлены")
            }
            log.d(LOG_TAG, "dataBaseUpdateManager.submitExistedMarks() - ok for $countSend marks")
        } catch (ex: Exception) {
            // Returned rather than thrown so submitExistedMarks can log it and release
            // sendingMarks.
            return ex
        }
        return null
    }
}
