/*
 * Shows a searchable list of users in a RecyclerView and hands its logic to a UserListPresenter,
 * implementing IUserListView so the presenter can call back. Dependencies are injected in onCreate
 * before the presenter and adapter are built, and onCreateView then attaches that adapter and the
 * presenter to the inflated layout. Search text flows to the presenter, and filtered results come
 * back through updateList. The presenter and adapter are started in onResume and stopped in
 * onPause.
 */
package app.calvalix.timebooklogin.view.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.start
import app.calvalix.timebooklogin.databinding.FragmentUserManagementBinding
import app.calvalix.timebooklogin.databinding.ItemUserBinding
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.presenter.UserListPresenter
import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository
import app.calvalix.timebooklogin.view.ActivityAddNewPeople
import app.calvalix.timebooklogin.view.interfaces.IUserListView
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator

import com.calvalix.componentslibrary.list.models.CustomObservableList
import com.calvalix.componentslibrary.list.models.Holder
import com.calvalix.componentslibrary.list.models.HolderBinder
import com.calvalix.componentslibrary.list.models.HolderCreator
import com.calvalix.componentslibrary.list.recyclerview.adapters.Adapter

import javax.inject.Inject

class UserManagementFragment: Fragment(),
    IUserListView
{
    @Inject lateinit var viewNavigator: IViewNavigator
	@Inject lateinit var userRepository: IUserRepository

	private lateinit var mPresenter: UserListPresenter
	private lateinit var mUserListAdapter: Adapter<ItemUserBinding, User>
	private lateinit var userList: RecyclerView
	private lateinit var userSearchView: SearchView
	private var mUsers: CustomObservableList<User> = CustomObservableList()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Injection must happen before the presenter is built below, because reading the lateinit
		// userRepository before it is assigned throws.
		val component = ApplicationMain.appComponent()
		component?.inject(this)
		mPresenter = UserListPresenter(userRepository)
		// The adapter is built here, before onCreateView, so it already exists when the
		// RecyclerView is given it; it is backed by the shared mUsers list.
		initializeAdapter()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// The result is cast to the layout's generated binding class so the presenter can be set
		// for the layout's expressions.
		val binding: ViewDataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_management, container, false)
		(binding as FragmentUserManagementBinding).presenter = mPresenter
		userList = binding.userList
		userList.adapter = mUserListAdapter
		userList.layoutManager = LinearLayoutManager(context)
		userSearchView = binding.userSearchView
		// Every text change, including clearing the field to "", sends the full current text to
		// the presenter, while a submit is consumed without further action.
		userSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
			override fun onQueryTextSubmit(query: String?): Boolean {
				return true;
			}

			override fun onQueryTextChange(newText: String?): Boolean {
				newText?.let {
					mPresenter.onUpdateList(it)
				}
				return true
			}
		})
		return binding.getRoot()
	}

	override fun setSearchQuery(query: String) {
		// Passing false sets the text without submitting the query.
		userSearchView.setQuery(query, false)
	}

	override fun updateList(list: List<User>) {
		// The adapter is updated on the UI thread whichever thread the presenter calls from; if
		// the fragment has no activity, the update is dropped.
		activity?.runOnUiThread { mUserListAdapter.updateList(list) }
	}

	override fun showAddNewUserView() {
		start(ActivityAddNewPeople::class.java)
	}

	// *** LIFE CYCLE ****
	override fun onResume() {
		super.onResume()
		// The presenter receives this view on resume and is released in onPause, where the adapter
		// is paused first, mirroring this order.
		mPresenter.onResume(this)
		mUserListAdapter.onResume(userList)
		hideKeyboard(activity!!)
	}

	override fun onPause() {
		super.onPause()
		mUserListAdapter.onPause()
		mPresenter.onPause()
	}


	// *** PRIVATE ****

	private fun initializeAdapter() {
		// Rows are matched by matchUsersItems and checked for changed content by matchUserContent,
		// so the adapter can tell moved or changed items apart.
		mUserListAdapter = Adapter(
			HolderCreator(::createHolder), HolderBinder(::bindHolder),
			mUsers, ::matchUsersItems, ::matchUserContent
		)
		mUserListAdapter.animationEnable = true
	}

	// If the two models represent the same content
	private fun matchUserContent(
		firstUser: User,
		secondUser: User
	): Boolean {
		// Only the descriptor sizes are compared, not their contents. A null descriptor on either
		// side, or on both, counts as different.
		var isDescriptionsEqual = true
		if (firstUser.descriptor != null && secondUser.descriptor != null) {
			isDescriptionsEqual =
				firstUser.descriptor!!.size == secondUser.descriptor!!.size
		} else if (firstUser.descriptor != null && secondUser.descriptor == null) {
			isDescriptionsEqual = false
		} else if (firstUser.descriptor == null && secondUser.descriptor == null) {
			isDescriptionsEqual = false
		} else isDescriptionsEqual = false
		// The name comparison is case-sensitive, so "Ana" and "ana" count as different content.
		return if (firstUser.name.equals(
				secondUser.name,
				ignoreCase = false
			) && isDescriptionsEqual
		) {
			true
		} else false
	}

	// If the two models represents the same item
	private fun matchUsersItems(
		firstUser: User,
		secondUser: User
	): Boolean {
		// Row identity rests only on userUid, so two users with the same uid are treated as the
		// same row even if their names differ.
		return firstUser.userUid == secondUser.userUid
	}

	private fun createHolder(parent: ViewGroup?): Holder<ItemUserBinding> {
		val inflater = LayoutInflater.from(parent?.context)
		// attachToParent is false because the RecyclerView attaches item views itself.
		val binding = ItemUserBinding.inflate(inflater, parent, false)
		return Holder(binding)
	}

	private fun bindHolder(
		viewModel: User,
		holder: Holder<ItemUserBinding>
	): Int {
		holder.binding.setModel(viewModel)
		// Each row gets the presenter so its layout can call back into it.
		holder.binding.listPresenter = mPresenter
		return 0
	}

	// Service Methods -------------------------------------------
	override fun showEditViewForUser(user: User) {
		// Editing goes through the injected navigator with the chosen user, while adding starts
		// ActivityAddNewPeople directly.
		viewNavigator.navigateToAddNewUserView(user)
	}

	// AUX
	private fun hideKeyboard(activity: Activity) {
		val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		//Find the currently focused view, so we can grab the correct window token from it.
		var view = activity.currentFocus
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
			view = View(activity)
		}
		// Flag 0 requests no extra hide options.
		imm.hideSoftInputFromWindow(view.windowToken, 0)
	}

}
