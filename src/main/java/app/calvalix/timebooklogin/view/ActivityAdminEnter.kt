/*
 * Password screen that unlocks one of four admin areas, chosen by an integer type. newInstance
 * attaches an optional Bundle, onCreate reads its "type" and "finishWithDelay" entries,
 * onCreateView inflates the layout, and onViewCreated wires the enter button and the toolbar. A
 * press checks the typed text against the rule for the current type. A match runs goAdmin, which
 * records a login flag and start timestamp in ApplicationSettings and passes the type to the main
 * activity's adminLogined. A mismatch shows a toast.
 */
package app.calvalix.timebooklogin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Вход для администратора
 */
class ActivityAdminEnter : BaseActivity() {

    private var finishWithDelay: Boolean = false
    /**
     * Holds one of the TYPE_ constants; any other value makes every entry fail.
     */
    private var type: Int = 0

    companion object {
        const val TYPE_ACCOUNT = 0
        const val TYPE_SETTINGS = 1
        const val TYPE_USERS = 2
        const val TYPE_SERVICE = 3

        fun newInstance(args: Bundle?=null): ActivityAdminEnter {
            val fragment = ActivityAdminEnter()
            if (args!= null) fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishWithDelay = arguments?.getBoolean("finishWithDelay") ?: false
        // Bundle.getInt yields 0 for a missing key, so a Bundle without "type" still selects
        // TYPE_ACCOUNT.
        type = arguments?.getInt("type") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_admin_enter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.enter).setOnClickListener {
            val enter = requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
            // With no account stored its password is empty, and an empty entry must not match it
            val isAccountPassword = enter.isNotEmpty() && enter == ApplicationSettings.calvalixAccountPassword
            // The account type accepts only the stored account password, while settings and users
            // also accept it besides their own fixed string. For TYPE_USERS, typing a value equal
            // to a non-empty stored password gives true.
            val all = when (type) {
                TYPE_ACCOUNT -> {
                    isAccountPassword
                }
                TYPE_SETTINGS -> {
                    enter == "AdMiN" || isAccountPassword
                }
                TYPE_USERS -> {
                    enter == "MoDeRaToR" || isAccountPassword
                }
                TYPE_SERVICE -> {
                    // Service access matches one fixed string only; the account password is not
                    // accepted here.
                    enter == "SerVicE_calvalix"
                }
                else -> false
            }

            if (all) {
                goAdmin()
            } else {
                Toast.makeText(requireContext(), getString(R.string.check_data), Toast.LENGTH_SHORT).show()
            }
        }
        requireView().findViewById<TextView>(R.id.version).setText("Версия ПО: 2.5.0 (115)")
        requireView().findViewById<Toolbar>(R.id.toolbar).title = "Вход для администратора"
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        ApplicationMain.mainActivity()?.supportActionBar?.show()
        // Back goes to the service menu when both the account login and the account password are
        // stored, and otherwise to the Calvalix login view.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (ApplicationSettings.calvalixAccountPassword != "" && ApplicationSettings.calvalixAccountLogin != "") {
                viewNavigator.navigateToServiceMenu()
            } else {
                viewNavigator.navigateToCalvalixLoginView()
            }
        }

        ApplicationMain.mainActivity()?.supportActionBar?.title = "Вход для администратора"
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayShowHomeEnabled(true)
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Only reached when the check passed, which happens only for the four known types, so exactly
     * one branch sets its flag and start time.
     */
    private fun goAdmin(){
        when (type) {
            TYPE_ACCOUNT -> {
                ApplicationSettings.isAccountLogin = true
                ApplicationSettings.accountLoginStart = TimeProvider.getUnixTimestampFull()
            }
            TYPE_SETTINGS -> {
                ApplicationSettings.isSettingsLogin = true
                ApplicationSettings.settingsLoginStart = TimeProvider.getUnixTimestampFull()
            }
            TYPE_USERS -> {
                ApplicationSettings.isUsersLogin = true
                ApplicationSettings.usersLoginStart = TimeProvider.getUnixTimestampFull()
            }
            TYPE_SERVICE -> {
                ApplicationSettings.isServiceLogin = true
                ApplicationSettings.serviceLoginStart = TimeProvider.getUnixTimestampFull()
            }
        }
        // Runs for every type after the settings are updated; if no main activity is present, the
        // call is skipped.
        ApplicationMain.mainActivity()?.adminLogined(type)
    }
}
