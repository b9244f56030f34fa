/*
 * Provides a settings screen for a door-lock device and keeps its widgets in step with
 * ApplicationSettings in both directions. On resume it copies the stored device type, door-beep
 * flag and Bluetooth address into their widgets and starts listening to SharedPreferences. While
 * resumed, a change under one of three storage keys copies that value in again, and onPause stops
 * listening. Listeners installed in onViewCreated work the other way: edits write to
 * ApplicationSettings, some also push preferences through Supabase.sendPrefs, and clicks send door
 * or card-number signals through the injected deviceClientBase.
 */
package app.calvalix.timebooklogin.view.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.Supabase
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceClientBase

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceSettingsFragment :PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener

{

    // Set by inject in onCreate; reading it before that throws
    // UninitializedPropertyAccessException, so every use sits in listeners created later.
    @Inject
    lateinit var deviceClientBase: DeviceClientBase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so deviceClientBase is ready once initListeners attaches the
        // listeners that call it.
        ApplicationMain.appComponent()?.inject(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.device_settings_fragment)
    }

    override fun onResume() {
        super.onResume()

        // setValueIndex takes a position in the entries array, while the change listener stores
        // the entry value, so the two agree only if entry values equal their positions; for
        // example, stored type 2 selects the third entry.
        val deviceTypePreferenceList = findPreference<Preference>("device_work_type_list_preference") as ListPreference
        deviceTypePreferenceList.setValueIndex(ApplicationSettings.usbDeviceType)

        val doorBeepEnablePreferenceSwitch = findPreference<Preference>("door_beep_preference") as SwitchPreference
        doorBeepEnablePreferenceSwitch.setChecked(ApplicationSettings.doorBeepEnable)

        val bluetoothDeviceAddressPreference = findPreference<Preference>("bluetooth_device_address_preference") as EditTextPreference
        bluetoothDeviceAddressPreference.setText(ApplicationSettings.bluetoothDeviceAddress)

        // Registered only while resumed and paired with the unregister in onPause, so a paused
        // screen gets no updates.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    // The matched keys are storage keys, not the widget keys used with findPreference; any other
    // key, or null, does nothing.
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "USB_DEVICE_TYPE" -> {
                val deviceTypePreferenceList = findPreference<Preference>("device_work_type_list_preference") as ListPreference
                deviceTypePreferenceList.setValueIndex(ApplicationSettings.usbDeviceType)
            }
            "door_beep_enable" -> {
                val doorBeepEnablePreferenceSwitch = findPreference<Preference>("door_beep_preference") as SwitchPreference
                doorBeepEnablePreferenceSwitch.setChecked(ApplicationSettings.doorBeepEnable)
            }
            "bluetooth_device_address" -> {
                val bluetoothDeviceAddressPreference = findPreference<Preference>("bluetooth_device_address_preference") as EditTextPreference
                bluetoothDeviceAddressPreference.setText(ApplicationSettings.bluetoothDeviceAddress)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    private fun initListeners(){
        val deviceTypePreferenceList = findPreference<Preference>("device_work_type_list_preference") as ListPreference
        deviceTypePreferenceList.setOnPreferenceChangeListener { preference, newValue ->
            ApplicationSettings.usbDeviceType = newValue.toString().toInt()
            // GlobalScope is not tied to this fragment, so the upload keeps running after the
            // screen closes.
            GlobalScope.launch { Supabase.sendPrefs() }
            // Device type 0 means no device: drop the connection, otherwise connect
            if(ApplicationSettings.usbDeviceType != 0) {
                // Connect and disconnect run on the shared work scope, so the listener returns at
                // once without waiting for the device.
                CommonWorkCoroutineScope.instance().launch {
                    deviceClientBase.connectIfItNeed()
                }
            } else {
                CommonWorkCoroutineScope.instance().launch {
                    deviceClientBase.disconnect()
                }
            }

            // Returning true lets the ListPreference also keep the chosen value; false would
            // discard it.
            true
        }

        val openDoorWithTimeOutSignalPreference = findPreference<Preference>("open_door_with_timeout_preference")
        openDoorWithTimeOutSignalPreference?.setOnPreferenceClickListener {
            // Called directly on the click thread; returning true marks the click as handled.
            deviceClientBase.sendOpenDoorWithCloseByTimeOutSignal()
            true
        }
        val openDoorSignalPreference = findPreference<Preference>("open_door_preference")
        openDoorSignalPreference?.setOnPreferenceClickListener {
            deviceClientBase.sendOpenDoorSignal()
            true
        }

        val closeDoorSignalPreference = findPreference<Preference>("close_door_preference")
        closeDoorSignalPreference?.setOnPreferenceClickListener {
            deviceClientBase.sendCloseDoorSignal()
            true
        }

        val doorBeepValidatePreferenceSwitch = findPreference<Preference>("door_beep_preference") as SwitchPreference
        doorBeepValidatePreferenceSwitch.setOnPreferenceClickListener {
            // The switch toggles before its click listener runs, so isChecked already holds the
            // new state.
            ApplicationSettings.doorBeepEnable = doorBeepValidatePreferenceSwitch.isChecked
            true
        }

        val sendCardNumberPreference = findPreference<Preference>("send_card_number_preference") as EditTextPreference
        sendCardNumberPreference.setOnPreferenceChangeListener { preference, newValue ->
            // An empty or non-numeric card number is refused
            val cardNumber = newValue.toString().toIntOrNull() ?: return@setOnPreferenceChangeListener false
            // The number goes to the device, and the lambda runs once the device client calls
            // back.
            deviceClientBase.sendUserIdSignal(cardNumber){
                // The callback can arrive off the main thread, and after the fragment was detached:
                // then there is no screen to show the toast on.
                val activity = activity ?: return@sendUserIdSignal Unit
                activity.runOnUiThread {
                    Toast.makeText(activity, "Отметка отправленна", Toast.LENGTH_LONG).show()
                }
            }
            // Accepting also stores the typed number as this preference's text.
            true
        }

        val bluetoothDeviceAddressPreference = findPreference<Preference>("bluetooth_device_address_preference") as EditTextPreference
        bluetoothDeviceAddressPreference.setOnPreferenceChangeListener { preference, newValue ->
            ApplicationSettings.bluetoothDeviceAddress = newValue.toString()
            GlobalScope.launch { Supabase.sendPrefs() }
            true
        }

    }


}
