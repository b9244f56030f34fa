/*
 * Declares the views and the presenter variable of the employees list enter layout: an enter
 * button, login and password fields with their input layouts, an image and a toolbar. Each inflate
 * and bind overload ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_employees_list_enter and casts the result to this type. setPresenter is
 * abstract, so getPresenter returns mPresenter as a subclass writes it.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract because setPresenter has no body here; the view fields are final and set once in the
 * constructor.
 */
public abstract class ActivityEmployeesListEnterBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton enter;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextInputEditText login;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected EmployeesListEnterPresenter mPresenter;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observed fields; the views
   * arrive already found and are only stored.
   */
  protected ActivityEmployeesListEnterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton enter, ImageView imageView2, TextInputEditText login,
      TextInputEditText password, TextInputLayout textInputLayout, TextInputLayout textInputLayout2,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.enter = enter;
    this.imageView2 = imageView2;
    this.login = login;
    this.password = password;
    this.textInputLayout = textInputLayout;
    this.textInputLayout2 = textInputLayout2;
    this.toolbar = toolbar;
  }

  public abstract void setPresenter(@Nullable EmployeesListEnterPresenter presenter);

  @Nullable
  public EmployeesListEnterPresenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivityEmployeesListEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component forward to the deprecated ones with
    // DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEmployeesListEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityEmployeesListEnterBinding>inflateInternal(inflater, R.layout.activity_employees_list_enter, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityEmployeesListEnterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEmployeesListEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with a null parent and attachToRoot false, so the new root is not added to any
    // container.
    return ViewDataBinding.<ActivityEmployeesListEnterBinding>inflateInternal(inflater, R.layout.activity_employees_list_enter, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityEmployeesListEnterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEmployeesListEnterBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Casts the result of ViewDataBinding.bind for this layout id to this binding type.
    return (ActivityEmployeesListEnterBinding)bind(bindingComponent, view, R.layout.activity_employees_list_enter);
  }
}
