/*
 * Declares the views of one item_user row and two bindable variables, the row's User model and a
 * UserListPresenter, which a generated subclass receives through setModel and setListPresenter and
 * renders. Rows are created with inflate or wrapped with bind, and the overloads without a
 * component use DataBindingUtil.getDefaultComponent(). The getters return whatever is currently
 * stored, which may be null.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.model.User;
import app.calvalix.timebooklogin.presenter.UserListPresenter;

/**
 * Binding for one row of the employee list: the employee as model and the list presenter that
 * handles the row's clicks; either may be null.
 */
public abstract class ItemUserBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text2;

  @NonNull
  public final ImageButton warningIcon;

  @Bindable
  protected User mModel;

  @Bindable
  protected UserListPresenter mListPresenter;

  protected ItemUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton removeButton, TextView text, TextView text2, ImageButton warningIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.removeButton = removeButton;
    this.text = text;
    this.text2 = text2;
    this.warningIcon = warningIcon;
  }

  /**
   * Implemented by the concrete binding, which owns the change tracking for the row.
   */
  public abstract void setModel(@Nullable User model);

  @Nullable
  public User getModel() {
    return mModel;
  }

  public abstract void setListPresenter(@Nullable UserListPresenter listPresenter);

  @Nullable
  public UserListPresenter getListPresenter() {
    return mListPresenter;
  }

  /**
   * The row is inflated into the RecyclerView as parent with attachToRoot false; the adapter adds
   * it itself.
   */
  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates item_user with root as parent, and adds the row to it only when attachToRoot is
    // true.
    return ViewDataBinding.<ItemUserBinding>inflateInternal(inflater, R.layout.item_user, root, attachToRoot, component);
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null, so the row has no parent layout parameters.
    return ViewDataBinding.<ItemUserBinding>inflateInternal(inflater, R.layout.item_user, null, false, component);
  }

  public static ItemUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an item_user row, or the cast fails.
    return (ItemUserBinding)bind(component, view, R.layout.item_user);
  }
}
