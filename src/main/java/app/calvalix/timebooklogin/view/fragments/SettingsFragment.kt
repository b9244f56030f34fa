/*
 * Shows a preference screen whose widgets mirror values held in ApplicationSettings, and writes
 * the user's edits back there. onResume copies each stored value into its widget and sets
 * visibility from the service-login and account state. It then listens for shared-preference
 * changes until onPause stops, so onSharedPreferenceChanged can refresh one widget while the
 * screen is showing. initListeners, run from onViewCreated, attaches handlers that store a new
 * value and mostly push all settings to Supabase on a background coroutine. Other handlers open
 * system screens, manage the PIN, list or delete queued marks and fetch the latest APK.
 */
package app.calvalix.timebooklogin.view.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.camera.dlib.DlibProcessorHolder
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.database.Database
import app.calvalix.timebooklogin.infrastructure.events.InvalidateDomainEvent
import app.calvalix.timebooklogin.platform.services.SyncServerIntentService
import app.calvalix.timebooklogin.view.MainActivity

import com.quaritec.lockscreen.activity.EnterPinActivity

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Treats ApplicationSettings as the source of every displayed value: widgets are filled from it,
 * handlers write to it, and the listener interface lets stored changes flow back into visible
 * widgets. The widget keys used with findPreference (lower case) and the storage keys matched in
 * onSharedPreferenceChanged (upper case) are separate sets.
 */
class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Every findPreference call in this class is followed by !!, so each key used must exist in
     * R.xml.settings_fragment or the fragment throws a NullPointerException.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_fragment)
    }

    override fun onResume() {
        super.onResume()

        // Values are reloaded on every resume rather than once at creation, so a setting changed
        // elsewhere while this screen was paused is shown correctly when it returns.
        findPreference<SwitchPreference>("is_need_to_liveliness_validate_preference")!!.isChecked =
            ApplicationSettings.isNeedToLivelinessValidate
        findPreference<SwitchPreference>("is_extended_search_preference")!!.isChecked =
            ApplicationSettings.isExtendedSearch
        // The auto-send switch stays hidden, yet its checked and enabled states are still kept in
        // step: it is enabled only while the pass-and-cancel buttons are visible.
        val autoSendPref = findPreference<SwitchPreference>("auto_send_mark")!!
        autoSendPref.isChecked =
            ApplicationSettings.isAutoSendMarkAvailable
        autoSendPref.isEnabled = ApplicationSettings.isPassAndCancelButtonsVisible
        autoSendPref.isVisible = false
        findPreference<SwitchPreference>("is_geo_necessary")!!.isVisible = false
        findPreference<SwitchPreference>("is_geo_necessary")!!.isChecked =
            ApplicationSettings.isGeoNecessary
        findPreference<SwitchPreference>("is_additional_validation_preference")!!.isChecked =
            ApplicationSettings.isAdditionalValidation
        findPreference<SwitchPreference>("is_block_send_marks")!!.isChecked =
            ApplicationSettings.isBlockMarks
        findPreference<SwitchPreference>("is_camera2")!!.isChecked =
            ApplicationSettings.isCamera2
        findPreference<SwitchPreference>("is_pass_and_cancel_buttons_visible_preference")!!.isChecked =
            ApplicationSettings.isPassAndCancelButtonsVisible
        // The pass-and-cancel switch is shown only in service-login mode; its checked state is
        // filled in every case.
        findPreference<SwitchPreference>("is_pass_and_cancel_buttons_visible_preference")!!.isVisible =
            ApplicationSettings.isServiceLogin
        findPreference<SwitchPreference>("is_need_to_show_no_found_view_preference")!!.isChecked =
            ApplicationSettings.isNeedToShowNoFoundView
        findPreference<SwitchPreference>("is_need_to_show_photo_in_found_view_preference")!!.isChecked =
            ApplicationSettings.isNeedToShowPhotoAfterFound
        findPreference<SwitchPreference>("is_need_to_show_photo_in_found_view_preference")!!.isVisible =
            false
        findPreference<SwitchPreference>("is_need_to_show_second_name_preference")!!.isChecked =
            ApplicationSettings.isSecondNameVisible
        findPreference<SwitchPreference>("is_admin_view_visible")!!.isChecked =
            ApplicationSettings.isAdminButtonVisible
        findPreference<SwitchPreference>("is_need_to_stream_show")!!.isChecked =
            ApplicationSettings.isNeedShowStream

        val workTypePref = findPreference<ListPreference>("work_type_list_preference")!!
        // Picks the entry arrays the list offers: app_type_keys when appType is above 2 or service
        // login is on, otherwise app_type_keys2. For example, appType 3 picks the first set even
        // without service login, while appType 1 without service login picks the second.
        if (ApplicationSettings.appType > 2 || ApplicationSettings.isServiceLogin) {
            workTypePref.setEntries(R.array.app_type_keys)
            workTypePref.setEntryValues(R.array.app_type_values)
        } else {
            workTypePref.setEntries(R.array.app_type_keys2)
            workTypePref.setEntryValues(R.array.app_type_values2)
        }
        // setValueIndex uses appType as a position in whichever values array was just set, so
        // appType must be a valid index into that array.
        workTypePref.setValueIndex(ApplicationSettings.appType)

        // EditTextPreference holds text, so the integer timeouts are turned into strings here and
        // parsed back in their change listeners.
        findPreference<EditTextPreference>("screen_saver_timeout_preference")!!.text =
            ApplicationSettings.screenSaverTimeout.toString()
        findPreference<EditTextPreference>("success_screen_close_timeout")!!.text =
            ApplicationSettings.successScreenCloseTimeout.toString()
        findPreference<EditTextPreference>("domain_url")!!.text =
            ApplicationSettings.domainName
        // The extended-search category is visible exactly when isExtendedSearch is true. The same
        // rule is applied again in the IS_EXTENDED_SEARCH branch of onSharedPreferenceChanged and
        // in the extended-search click handler.
        val preferenceExtSearchCategory =
            findPreference<PreferenceCategory>("extended_search_preference_category")!!
        preferenceExtSearchCategory.isVisible = ApplicationSettings.isExtendedSearch

        // The remove-PIN item appears only when the lock-screen library reports a non-null,
        // non-empty PIN. The removal dialog recomputes the same condition after clearing.
        val pin = EnterPinActivity.getPin(requireActivity())

        findPreference<Preference>("pincode_remove")!!.isVisible =
            !(pin == null || pin.isEmpty())
        // The many-choice switch is hidden, but its checked state is still filled so it matches
        // ApplicationSettings.
        findPreference<SwitchPreference>("is_many_choice_preference")!!.isVisible =
            false
        findPreference<SwitchPreference>("is_many_choice_preference")!!
            .setChecked(ApplicationSettings.isManyChoice)

        findPreference<SwitchPreference>("extended_search_preference_spec")!!.isChecked =
            ApplicationSettings.isExtendedSearchSpeciality
        findPreference<SwitchPreference>("extended_search_preference_addr")!!.isChecked =
            ApplicationSettings.isExtendedSearchAddress
        findPreference<SwitchPreference>("extended_search_preference_org")!!.isChecked =
            ApplicationSettings.isExtendedSearchOrganization
        findPreference<SwitchPreference>("is_mark_sound")!!.isChecked =
            ApplicationSettings.isMarkSounds
        findPreference<SwitchPreference>("is_mark_animation")!!.isChecked =
            ApplicationSettings.isMarkAnimations
        // Re-shown on every resume, so the item hidden by a download tap comes back the next time
        // this screen resumes.
        findPreference<Preference>("download_app")!!.isVisible =
            true

        // The stream, block-send, remove-local-marks and admin items are shown only when
        // isServiceLogin is true. The no-found-view and extended-search switches stay hidden in
        // every case.
        findPreference<SwitchPreference>("is_need_to_show_no_found_view_preference")!!.isVisible =
            false
        findPreference<SwitchPreference>("is_extended_search_preference")!!.isVisible = false
        findPreference<SwitchPreference>("is_need_to_stream_show")!!.isVisible =
            ApplicationSettings.isServiceLogin
        findPreference<SwitchPreference>("is_block_send_marks")!!.isVisible =
            ApplicationSettings.isServiceLogin
        findPreference<Preference>("remove_local_marks")!!.isVisible =
            ApplicationSettings.isServiceLogin
        findPreference<SwitchPreference>("is_admin_view_visible")!!.isVisible =
            ApplicationSettings.isServiceLogin
        // isAuth is true only when both the account login and the password are non-empty. The
        // visibility expression below reduces to !isAuth || isServiceLogin. With the login set and
        // the password empty, isAuth is false and the field shows; with both set, it shows only in
        // service mode.
        val isAuth =
            ApplicationSettings.calvalixAccountLogin.isNotEmpty() && ApplicationSettings.calvalixAccountPassword.isNotEmpty()
        // the domain is editable only before login or in service mode
        findPreference<EditTextPreference>("domain_url")!!.isVisible =
            isAuth && ApplicationSettings.isServiceLogin || !isAuth
        // Registered as the last step of onResume and removed in onPause, so change callbacks
        // reach this fragment only while it is resumed and its widgets have been filled.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so this fragment stops receiving change
        // callbacks once it leaves the foreground.
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)

    }

    /**
     * Launches Supabase.sendPrefs on GlobalScope, so the send is not tied to this fragment's
     * lifecycle and can continue after the screen closes. Callers neither wait for it nor see its
     * result. Each handler calls this only after it has already written its value to
     * ApplicationSettings.
     */
    private fun syncDataToSupabase() {
        GlobalScope.launch {
            Supabase.sendPrefs()
        }
    }

    /**
     * Each branch re-reads the value from ApplicationSettings rather than from the
     * sharedPreferences argument, and updates only the one matching widget. A null key, or any key
     * not listed, matches no branch and changes nothing. Visibility is not recomputed here, except
     * for the extended-search category.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "IS_MARK_SOUNDS" -> {
                findPreference<SwitchPreference>("is_mark_sound")!!.isChecked =
                    ApplicationSettings.isMarkSounds
            }
            "IS_CAMERA2" -> {
                findPreference<SwitchPreference>("is_camera2")!!.isChecked =
                    ApplicationSettings.isCamera2
            }
            "DOMAIN_NAME" -> {
                findPreference<EditTextPreference>("domain_url")!!.text =
                    ApplicationSettings.domainName
            }
            "IS_GEO_NECESSARY" -> {
                findPreference<SwitchPreference>("is_geo_necessary")!!.isChecked =
                    ApplicationSettings.isGeoNecessary
            }
            "IS_BLOCK_SEND_MARK" -> {
                findPreference<SwitchPreference>("is_block_send_marks")!!.isChecked =
                    ApplicationSettings.isBlockMarks
            }
            "IS_EXTENDED_SEARCH" -> {
                findPreference<SwitchPreference>("is_extended_search_preference")!!.isChecked =
                    ApplicationSettings.isExtendedSearch

                // Besides the switch, this branch toggles the extended-search category, applying
                // the same rule onResume uses.
                val preferenceExtSearchCategory =
                    findPreference<PreferenceCategory>("extended_search_preference_category")!!
                preferenceExtSearchCategory.isVisible = ApplicationSettings.isExtendedSearch
            }
            "IS_ADMIN_VIEW_VISIBLE" -> {
                findPreference<SwitchPreference>("is_admin_view_visible")!!.isChecked =
                    ApplicationSettings.isAdminButtonVisible
            }
            "IS_NEED_TO_SHOW_STREAM" -> {
                findPreference<SwitchPreference>("is_need_to_stream_show")!!.isChecked =
                    ApplicationSettings.isNeedShowStream
            }
            "IS_AUTO_SEND_MARK_AVAILABLE" -> {
                findPreference<SwitchPreference>("auto_send_mark")!!.isChecked =
                    ApplicationSettings.isAutoSendMarkAvailable
            }
            "IS_ADDITIONAL_VALIDATION" -> {
                findPreference<SwitchPreference>("is_additional_validation_preference")!!.isChecked =
                    ApplicationSettings.isAdditionalValidation
            }
            "IS_MANY_CHOICE" -> {
                findPreference<SwitchPreference>("is_many_choice_preference")!!.isChecked =
                    ApplicationSettings.isManyChoice
            }
            "IS_NEED_TO_LIVELINESS_VALIDATE" -> {
                findPreference<SwitchPreference>("is_need_to_liveliness_validate_preference")!!.isChecked =
                    ApplicationSettings.isNeedToLivelinessValidate
            }
            "APP_TYPE" -> {
                // Only the selected index changes here. The entry arrays chosen in onResume stay
                // as they were until the next resume, even if appType crosses the threshold of 2.
                findPreference<ListPreference>("work_type_list_preference")!!
                    .setValueIndex(ApplicationSettings.appType)
            }
            "IS_EXTENDED_SEARCH_ADDRESS" -> {
                findPreference<SwitchPreference>("extended_search_preference_addr")!!.isChecked =
                    ApplicationSettings.isExtendedSearchAddress
            }
            "IS_EXTENDED_SEARCH_ORGANIZATION" -> {
                findPreference<SwitchPreference>("extended_search_preference_org")!!.isChecked =
                    ApplicationSettings.isExtendedSearchOrganization
            }
            "IS_EXTENDED_SEARCH_SPECIALITY" -> {
                findPreference<SwitchPreference>("extended_search_preference_spec")!!.isChecked =
                    ApplicationSettings.isExtendedSearchSpeciality
            }
            "IS_PASS_AND_CANCEL_BUTTONS_VISIBLE" -> {
                findPreference<SwitchPreference>("is_pass_and_cancel_buttons_visible_preference")!!.isChecked =
                    ApplicationSettings.isPassAndCancelButtonsVisible
                // Keeps the auto-send switch enabled only while the pass-and-cancel buttons are
                // visible. Apart from onResume, this is the only place that rule is applied.
                findPreference<SwitchPreference>("auto_send_mark")!!.isEnabled =
                    ApplicationSettings.isPassAndCancelButtonsVisible
            }
            "IS_NEED_TO_SHOW_PHOTO_AFTER_FOUND" -> {
                findPreference<SwitchPreference>("is_need_to_show_photo_in_found_view_preference")!!.isChecked =
                    ApplicationSettings.isNeedToShowPhotoAfterFound
            }
            "IS_NEED_TO_SHOW_NO_FOUND_VIEW" -> {
                findPreference<SwitchPreference>("is_need_to_show_no_found_view_preference")!!.isChecked =
                    ApplicationSettings.isNeedToShowNoFoundView
            }
            "IS_SECOND_NAME_VISIBLE" -> {
                findPreference<SwitchPreference>("is_need_to_show_second_name_preference")!!.isChecked =
                    ApplicationSettings.isSecondNameVisible
            }
            "SUCCESS_SCREEN_CLOSE_TIMEOUT" -> {
                // The timeouts are stored as integers and shown as text, converted the same way as
                // in onResume.
                findPreference<EditTextPreference>("success_screen_close_timeout")!!.text =
                    ApplicationSettings.successScreenCloseTimeout.toString()
            }
            "SCREEN_SAVER_TIMEOUT" -> {
                findPreference<EditTextPreference>("screen_saver_timeout_preference")!!.text =
                    ApplicationSettings.screenSaverTimeout.toString()
            }

        }

    }

    /**
     * Handlers are attached once the view exists. By then the preferences were inflated in
     * onCreatePreferences, so every findPreference in initListeners can find its item.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    private fun initListeners() {
        val deviceSettings = findPreference<Preference>("settings_device_preference")!!
        // Opens the system Settings screen with request code 0. The click is always reported as
        // handled.
        deviceSettings.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivityForResult(
                Intent(android.provider.Settings.ACTION_SETTINGS),
                0
            )
            true
        }

        val myFiles = findPreference<Preference>("my_files_preference")!!
        myFiles.onPreferenceClickListener = Preference.OnPreferenceClickListener {

            // Calls unlockApp on the main activity, when one is available, before any external
            // screen is started.
            ApplicationMain.mainActivity()?.unlockApp()

            // Tries the downloads viewer first. If no activity handles it, it falls back to a
            // chooser for picking a file of any MIME type. On KitKat and above that is
            // ACTION_OPEN_DOCUMENT with a read-permission grant; below it is ACTION_GET_CONTENT.
            // If the chooser cannot start either, the exception is swallowed and nothing is shown.
            var intent = Intent("android.intent.action.VIEW_DOWNLOADS")
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.setType("*/*")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.setType("*/*")
                }
                val chooser = Intent.createChooser(intent, "Select a file")
                try {
                    startActivityForResult(chooser, 1001)
                } catch (ex: ActivityNotFoundException) {
                }
            }
            true
        }
        val removeLocalMarksSettings = findPreference<Preference>("remove_local_marks")!!
        removeLocalMarksSettings.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Shows a confirmation dialog. On OK it fetches every queued mark, deletes them one at
            // a time on the main thread, then shows a toast. Cancel, or tapping outside, only
            // dismisses.
            val dialog = AlertDialog.Builder(requireActivity())
            dialog.setCancelable(true)
            dialog.setTitle("Внимание")
            dialog.setMessage("Вы действительно хотите удалить все неотправленные отметки из очереди?")
            dialog.setPositiveButton(android.R.string.ok) { d, _ ->
                d.dismiss()
                for (item in Database.dao().getMarks()) Database.dao().delete(item)
                Toast.makeText(activity, "Неотправленные отметки удалены", Toast.LENGTH_SHORT).show()
            }
            dialog.setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }
            dialog.show()
            true
        }
        val pincodeSetting = findPreference<Preference>("pincode")!!
        pincodeSetting.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Shows the PIN entry screen through the main activity's startFragmentBS. If
            // mainActivity() returns null nothing opens, though the click is still consumed.
            ApplicationMain.mainActivity()?.startFragmentBS(
                EnterPinActivity.newInstance(true, 0),
                "EnterPinActivity"
            )

            true
        }
        val pincodeRemoveSetting = findPreference<Preference>("pincode_remove")!!
        pincodeRemoveSetting.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val dialog = AlertDialog.Builder(requireActivity())
            dialog.setCancelable(true)
            dialog.setTitle("Внимание")
            dialog.setMessage("Вы действительно хотите удалить пин-код?")
            // After clearing, the PIN is read again and the remove item's visibility is recomputed
            // with the same rule as onResume, so the item hides once the PIN is gone.
            dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                EnterPinActivity.clearPin(requireActivity())
                val preference = findPreference<Preference>("pincode_remove")!!
                val pin = EnterPinActivity.getPin(requireActivity())
                preference.isVisible = !(pin == null || pin.isEmpty())
                Toast.makeText(activity, "Пин-код удален", Toast.LENGTH_SHORT).show()
            }
            dialog.setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }

            dialog.show()
            true
        }

        val downloadAppSetting = findPreference<Preference>("download_app")!!
        downloadAppSetting.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Hides the item before starting, so it cannot be tapped again while a download runs.
            // downloadLastApk runs on GlobalScope, and its result is posted to the main thread
            // through ApplicationMain.handler(). A non-empty file name gives a toast naming the
            // Downloads file; an empty one re-shows the item with an error toast. If handler() is
            // null, nothing is posted and the item stays hidden until the next onResume.
            findPreference<Preference>("download_app")!!.isVisible = false
            GlobalScope.launch {
                val file = Supabase.downloadLastApk()
                ApplicationMain.handler()?.post {
                    if (file.isNotEmpty())
                        Toast.makeText(
                            ApplicationMain.applicationContext(),
                            "Скачивается Downloads/$file",
                            Toast.LENGTH_SHORT
                        ).show()
                    else {
                        findPreference<Preference>("download_app")!!.isVisible = true
                        Toast.makeText(
                            ApplicationMain.applicationContext(),
                            "Возникла ошибка получения файла",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            true
        }

        val showLocalMarksSetting = findPreference<Preference>("show_local_marks")!!
        showLocalMarksSetting.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Marks are read on the main thread. With none, only a toast appears; otherwise a
            // non-cancelable list dialog opens that only its cancel button closes. Each row shows
            // the user's name, looked up by userUid, falling back to the raw uid, plus the time. A
            // mark with uid u1, no matching user and time 1200 shows as < u1 t=1200 >. The !! on
            // userUid throws if a mark has no uid. Row taps do nothing.
            val marks = Database.dao().getMarks()
            if (marks.isEmpty()) {
                Toast.makeText(
                    activity,
                    "Неотправленные отметки отсутствуют",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val dialog = AlertDialog.Builder(requireActivity())
                dialog.setCancelable(false)
                dialog.setTitle("Список")
                dialog.setItems(marks.map {
                    "< ${Database.dao().getUserByUid(it.userUid!!)?.name ?: it.userUid} t=${it.time} >"
                }.toTypedArray()){d,v ->
                }

                dialog.setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }

                dialog.show()
            }
            true
        }

        val livelinessValidate =
            findPreference<SwitchPreference>("is_need_to_liveliness_validate_preference")!!
        // A switch toggles itself before its click listener runs, so isChecked already holds the
        // new state. That state is copied to ApplicationSettings and then all settings are sent.
        // The switch handlers below follow the same pattern.
        livelinessValidate.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isNeedToLivelinessValidate =
                livelinessValidate.isChecked
            syncDataToSupabase()
            true
        }

        val extSearchSpecPref =
            findPreference<SwitchPreference>("extended_search_preference_spec")!!
        // This and the address and organization switches sit in the extended-search category,
        // which is shown only while isExtendedSearch is true.
        extSearchSpecPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isExtendedSearchSpeciality =
                extSearchSpecPref.isChecked
            syncDataToSupabase()
            true
        }

        val extSearchAddrPref =
            findPreference<SwitchPreference>("extended_search_preference_addr")!!
        extSearchAddrPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isExtendedSearchAddress =
                extSearchAddrPref.isChecked
            syncDataToSupabase()
            true
        }
        val extSearchOrgPref = findPreference<SwitchPreference>("extended_search_preference_org")!!
        extSearchOrgPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isExtendedSearchOrganization =
                extSearchOrgPref.isChecked
            syncDataToSupabase()
            true
        }
        val additionalValidation =
            findPreference<SwitchPreference>("is_additional_validation_preference")!!
        additionalValidation.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isAdditionalValidation =
                additionalValidation.isChecked
            syncDataToSupabase()
            true
        }
        val manyChoice =
            findPreference<SwitchPreference>("is_many_choice_preference")!!
        // The many-choice switch is hidden in onResume, so this handler runs only if that
        // visibility is changed.
        manyChoice.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isManyChoice =
                manyChoice.isChecked
            syncDataToSupabase()
            true
        }
        val extendedSearch = findPreference<SwitchPreference>("is_extended_search_preference")!!
        // Turning extended search on also initializes DlibProcessorHolder; turning it off does not
        // undo that. The category visibility is updated at once. When isBlockCameraTillSync is
        // true, a server sync is started by sending the ACTION_SYNC_SERVER action to
        // SyncServerIntentService through the application context, before the settings are sent.
        extendedSearch.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isExtendedSearch =
                extendedSearch.isChecked

            if (extendedSearch.isChecked) DlibProcessorHolder.init()

            val preferenceExtSearchCategory =
                findPreference<PreferenceCategory>("extended_search_preference_category")!!
            preferenceExtSearchCategory.isVisible = ApplicationSettings.isExtendedSearch

            if (ApplicationSettings.isBlockCameraTillSync)
                requireContext().applicationContext.startService(
                    Intent(
                        requireContext().applicationContext,
                        SyncServerIntentService::class.java
                    ).apply { action = "app.calvalix.timebooklogin.ACTION_SYNC_SERVER" })
            syncDataToSupabase()
            true
        }
        val geoNecessary = findPreference<SwitchPreference>("is_geo_necessary")!!
        geoNecessary.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isGeoNecessary =
                geoNecessary.isChecked
            syncDataToSupabase()
            true
        }
        val blockMarks = findPreference<SwitchPreference>("is_block_send_marks")!!
        // Unlike the other switches, this one writes only to ApplicationSettings and does not call
        // syncDataToSupabase.
        blockMarks.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isBlockMarks =
                blockMarks.isChecked
            true
        }
        val camera2 = findPreference<SwitchPreference>("is_camera2")!!
        camera2.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isCamera2 =
                camera2.isChecked
            syncDataToSupabase()
            true
        }
        val autoSendMark = findPreference<SwitchPreference>("auto_send_mark")!!
        // The auto-send switch is hidden in onResume and disabled while the pass-and-cancel
        // buttons are hidden, so this handler runs only when both of those allow it.
        autoSendMark.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isAutoSendMarkAvailable =
                autoSendMark.isChecked
            syncDataToSupabase()
            true
        }
        val markSound = findPreference<SwitchPreference>("is_mark_sound")!!
        markSound.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isMarkSounds = markSound.isChecked
            syncDataToSupabase()
            true
        }
        val markAnimation = findPreference<SwitchPreference>("is_mark_animation")!!
        markAnimation.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isMarkAnimations = markAnimation.isChecked
            syncDataToSupabase()
            true
        }
        val isPassAndCancelButtonsVisible =
            findPreference<SwitchPreference>("is_pass_and_cancel_buttons_visible_preference")!!
        // The effect of this value on the auto-send switch's enabled state is applied only in
        // onResume and in the IS_PASS_AND_CANCEL_BUTTONS_VISIBLE branch of
        // onSharedPreferenceChanged, not in this handler.
        isPassAndCancelButtonsVisible.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                ApplicationSettings.isPassAndCancelButtonsVisible =
                    isPassAndCancelButtonsVisible.isChecked
                syncDataToSupabase()
                true
            }
        val isNeedToShowNoFoundView =
            findPreference<SwitchPreference>("is_need_to_show_no_found_view_preference")!!
        isNeedToShowNoFoundView.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isNeedToShowNoFoundView =
                isNeedToShowNoFoundView.isChecked
            syncDataToSupabase()
            true
        }
        val isNeedToShowPhotoAfterFound =
            findPreference<SwitchPreference>("is_need_to_show_photo_in_found_view_preference")!!
        // This switch is hidden in onResume in every case, so this handler runs only if that
        // visibility is changed.
        isNeedToShowPhotoAfterFound.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                ApplicationSettings.isNeedToShowPhotoAfterFound =
                    isNeedToShowPhotoAfterFound.isChecked
                syncDataToSupabase()
                true
            }
        val isNeedToShowStream =
            findPreference<SwitchPreference>("is_need_to_stream_show")!!
        // The stream switch is visible only in service-login mode, so this handler is reachable
        // only there.
        isNeedToShowStream.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isNeedShowStream =
                isNeedToShowStream.isChecked
            syncDataToSupabase()
            true
        }
        val isSecondNameVisible =
            findPreference<SwitchPreference>("is_need_to_show_second_name_preference")!!
        isSecondNameVisible.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isSecondNameVisible =
                isSecondNameVisible.isChecked
            syncDataToSupabase()
            true
        }
        val isAdminViewVisible =
            findPreference<SwitchPreference>("is_admin_view_visible")!!
        isAdminViewVisible.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ApplicationSettings.isAdminButtonVisible =
                isAdminViewVisible.isChecked
            syncDataToSupabase()
            true
        }
        val workTypePreferenceList =
            findPreference<ListPreference>("work_type_list_preference")!!
        // A change listener runs before the new value is saved. newValue is the chosen entry
        // value, parsed with toInt, so every value in both arrays must be an integer string or
        // this throws NumberFormatException. Choosing 3 stores appType 3, which makes the next
        // onResume use the app_type_keys arrays.
        workTypePreferenceList.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                ApplicationSettings.appType = newValue.toString().toInt()
                syncDataToSupabase()
                true
            }

        val successCloseTimeoutPreference = findPreference<EditTextPreference>("success_screen_close_timeout")!!
        // Accepts only integers from 500 to 5000 inclusive. An input of 400 or abc shows a toast
        // and returns false, so the EditTextPreference keeps its old text and nothing is stored.
        // An input of 1500 is stored and sent.
        successCloseTimeoutPreference.setOnPreferenceChangeListener { preference, newValue ->
            val value = newValue.toString().toIntOrNull()
            if (value== null || value < 500 || value > 5000)  {
                Toast.makeText(context, "Значение должно быть от 500 до 5000", Toast.LENGTH_SHORT).show()
                return@setOnPreferenceChangeListener false
            }
            ApplicationSettings.successScreenCloseTimeout = value
            syncDataToSupabase()
            true
        }

        val screenSaverTimeoutPreference = findPreference<EditTextPreference>("screen_saver_timeout_preference")!!
        // Any integer is accepted, including zero and negatives. Only text that does not parse as
        // an Int is rejected, with the sync_period_number_is_invalid toast and a false result that
        // keeps the old text.
        screenSaverTimeoutPreference.setOnPreferenceChangeListener { preference, newValue ->
            newValue.toString().toIntOrNull()?.let {
                ApplicationSettings.screenSaverTimeout = it
                syncDataToSupabase()
                true
            }
                ?: run {
                    Toast.makeText(
                        context,
                        R.string.sync_period_number_is_invalid,
                        Toast.LENGTH_SHORT
                    ).show()
                    false
                }
        }

        val domainName = findPreference<EditTextPreference>("domain_url")!!
        // Any text, including an empty string, is stored as the domain. The settings are then sent
        // and an InvalidateDomainEvent is posted on the default EventBus for its subscribers.
        domainName.setOnPreferenceChangeListener { _, newValue ->
            ApplicationSettings.domainName = newValue.toString()
            syncDataToSupabase()
            EventBus.getDefault().post(InvalidateDomainEvent())
            true
        }
    }

    /**
     * Adds one update item to the device settings category when a local update is flagged. The
     * KEY_UPDATE lookup stops repeat calls from adding a second copy. The item's summary ends with
     * productionApkVersion.
     */
    private fun initializeAdditionalSettings() {
        if (ApplicationSettings.localUpdateAvailable
            && findPreference<Preference>(KEY_UPDATE) == null
        ) {
            val updateDevicePreference = Preference(context)
            updateDevicePreference.title = getString(R.string.update_settings_title)
            updateDevicePreference.key = KEY_UPDATE
            updateDevicePreference.summary =
                "Доступно обновление до версии " + ApplicationSettings.productionApkVersion
            updateDevicePreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The cast throws ClassCastException if the host activity is not a MainActivity.
                // The intent asks the system to view the file at pathToLocalUpdateFile as an
                // Android package, in a new task.
                val mainActivity = activity as MainActivity
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(
                    Uri.fromFile(File(ApplicationSettings.pathToLocalUpdateFile)),
                    "application/vnd.android.package-archive"
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mainActivity.startActivity(intent)
                true
            }
            val preferenceCategory =
                findPreference<PreferenceCategory>("device_settings_category")!!
            preferenceCategory.addPreference(updateDevicePreference)
        }
    }

    companion object {
        /**
         * Key of the update item added at runtime, used both to set the item's key and to detect
         * that it already exists.
         */
        private const val KEY_UPDATE = "update_key"

    }
}
