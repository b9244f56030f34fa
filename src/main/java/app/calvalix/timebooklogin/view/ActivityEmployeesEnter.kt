package app.calvalix.timebooklogin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.TimeProvider
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.databinding.ActivityEmployeesListEnterBinding
import app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter

/**
 * Moderator login: the login and password typed here are checked by the presenter against the
 * employees manager's; a match starts a users session and opens the employee list.
 */
class ActivityEmployeesEnter : BaseActivity() {

    companion object {
        fun newInstance(args: Bundle? = null): ActivityEmployeesEnter {
            val fragment = ActivityEmployeesEnter()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    private val mPresenter = EmployeesListEnterPresenter()
    private lateinit var binding: ActivityEmployeesListEnterBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_employees_list_enter, container, false)
        binding.presenter = mPresenter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.title = "Вход модератора"
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        binding.toolbar.setNavigationOnClickListener { viewNavigator.navigateToMainView() }
        ApplicationMain.mainActivity()?.supportActionBar?.show()
        ApplicationMain.mainActivity()?.supportActionBar?.title = "Вход модератора"
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayShowHomeEnabled(true)
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mPresenter.onEnterSuccess.observe(viewLifecycleOwner, Observer { success ->
            if (success == true) {
                hideKeyboardFrom(requireContext(), view)
                ApplicationSettings.isUsersLogin = true
                ApplicationSettings.usersLoginStart = TimeProvider.getUnixTimestampFull()
                viewNavigator.navigateToEmployeesListView(requireActivity(), false)
            } else {
                Toast.makeText(requireContext(), getString(R.string.check_data), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
    }
}
