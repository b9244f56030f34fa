/*
 * Declares the typed view holder for the activity_add_new_employee layout: one final field per
 * view with an id, plus a bindable AddNewEmployeePresenter slot. Callers get an instance through
 * the static inflate or bind factories, which hand the layout resource to ViewDataBinding. The
 * concrete subclass locates the views and passes them into the protected constructor, and it
 * implements setPresenter. Until setPresenter stores a presenter, getPresenter returns null.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter;

import com.google.android.material.button.MaterialButton;

public abstract class ActivityAddNewEmployeeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView nameHolder;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final TextView tabHolder;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout topview;

  @Bindable
  protected AddNewEmployeePresenter mPresenter;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observable slots the
   * subclass tracks. The views arrive already located and cast, and are stored as given.
   */
  protected ActivityAddNewEmployeeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, TextView nameHolder, ProgressBar progress, MaterialButton save,
      TextView tabHolder, Toolbar toolbar, LinearLayout topview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.nameHolder = nameHolder;
    this.progress = progress;
    this.save = save;
    this.tabHolder = tabHolder;
    this.toolbar = toolbar;
    this.topview = topview;
  }

  public abstract void setPresenter(@Nullable AddNewEmployeePresenter presenter);

  @Nullable
  public AddNewEmployeePresenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ActivityAddNewEmployeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the app-wide default binding component, which may be null, then uses the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddNewEmployeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_add_new_employee under root, attaching it only
    // when attachToRoot is true, and returns the binding object for that layout.
    return ViewDataBinding.<ActivityAddNewEmployeeBinding>inflateInternal(inflater, R.layout.activity_add_new_employee, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAddNewEmployeeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddNewEmployeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<ActivityAddNewEmployeeBinding>inflateInternal(inflater, R.layout.activity_add_new_employee, null, false, component);
  }

  public static ActivityAddNewEmployeeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddNewEmployeeBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view hierarchy instead of inflating a new one, so view must be the
    // root of this layout.
    return (ActivityAddNewEmployeeBinding)bind(component, view, R.layout.activity_add_new_employee);
  }
}
