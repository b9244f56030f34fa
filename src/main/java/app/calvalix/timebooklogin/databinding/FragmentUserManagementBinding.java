/*
 * Declares the typed fields for the fragment_user_management layout's add button, list and search
 * field, plus the presenter slot that a generated subclass binds. inflate creates the views and
 * bind wraps an existing root. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() on to the deprecated ones, which call into
 * ViewDataBinding.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.presenter.UserListPresenter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base binding for the employee management list: the search field, the list and the add button,
 * plus the list presenter; setPresenter lives in the generated subclass.
 */
public abstract class FragmentUserManagementBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addPeople;

  @NonNull
  public final RecyclerView userList;

  @NonNull
  public final SearchView userSearchView;

  @Bindable
  protected UserListPresenter mPresenter;

  /**
   * The three views are stored as given, so the subclass's slot casts must follow this parameter
   * order.
   */
  protected FragmentUserManagementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton addPeople, RecyclerView userList,
      SearchView userSearchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPeople = addPeople;
    this.userList = userList;
    this.userSearchView = userSearchView;
  }

  /**
   * Abstract because change tracking for the presenter lives in the concrete binding.
   */
  public abstract void setPresenter(@Nullable UserListPresenter presenter);

  @Nullable
  public UserListPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * attachToRoot true adds the tree to root; false uses root only for layout parameters.
   */
  @NonNull
  public static FragmentUserManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_user_management and returns its binding typed as this class.
    return ViewDataBinding.<FragmentUserManagementBinding>inflateInternal(inflater, R.layout.fragment_user_management, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null, so the tree is returned detached and without parent layout parameters.
    return ViewDataBinding.<FragmentUserManagementBinding>inflateInternal(inflater, R.layout.fragment_user_management, null, false, component);
  }

  /**
   * Wraps a view tree that was already inflated elsewhere.
   */
  public static FragmentUserManagementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserManagementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of fragment_user_management, or the cast to this binding fails.
    return (FragmentUserManagementBinding)bind(component, view, R.layout.fragment_user_management);
  }
}
