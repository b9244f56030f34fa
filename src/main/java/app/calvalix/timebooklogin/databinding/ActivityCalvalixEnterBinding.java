/*
 * Gives typed access to the views of the activity_calvalix_enter layout and to its
 * CalvalixEnterPresenter. Callers create it through inflate, with or without a parent, or through
 * bind on an already-inflated root. Each route ends in ViewDataBinding with this layout's id. The
 * overloads without a component use DataBindingUtil's default component. Subclasses supply
 * setPresenter and any rebinding.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The view fields are final and non-null once the constructor returns; how presenter changes reach
 * them is left to a subclass.
 */
public abstract class ActivityCalvalixEnterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView connectivity;

  @NonNull
  public final MaterialButton enter;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextInputEditText login;

  @NonNull
  public final ImageView openAdminViewButton;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView version;

  /**
   * Bindable so updates can be announced; only setPresenter in a subclass writes it.
   */
  @Bindable
  protected CalvalixEnterPresenter mPresenter;

  /**
   * The base class is told how many observable fields the subclass tracks through
   * _localFieldCount; the twelve views are stored in the order passed, without checks.
   */
  protected ActivityCalvalixEnterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView connectivity, MaterialButton enter, FrameLayout frameLayout, ImageView imageView2,
      TextInputEditText login, ImageView openAdminViewButton, TextInputEditText password,
      ProgressBar progressBar2, TextInputLayout textInputLayout, TextInputLayout textInputLayout2,
      Toolbar toolbar, TextView version) {
    // The base class needs the component and root first, so this call precedes every field
    // assignment.
    super(_bindingComponent, _root, _localFieldCount);
    this.connectivity = connectivity;
    this.enter = enter;
    this.frameLayout = frameLayout;
    this.imageView2 = imageView2;
    this.login = login;
    this.openAdminViewButton = openAdminViewButton;
    this.password = password;
    this.progressBar2 = progressBar2;
    this.textInputLayout = textInputLayout;
    this.textInputLayout2 = textInputLayout2;
    this.toolbar = toolbar;
    this.version = version;
  }

  /**
   * Implementations keep the presenter in mPresenter and request a rebind; null clears it.
   */
  public abstract void setPresenter(@Nullable CalvalixEnterPresenter presenter);

  @Nullable
  public CalvalixEnterPresenter getPresenter() {
    // Gives null before any presenter is bound.
    return mPresenter;
  }

  @NonNull
  public static ActivityCalvalixEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a root with attachToRoot false still lets that root supply layout parameters without
    // adding the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalvalixEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal builds activity_calvalix_enter and returns the binding cast to this type.
    return ViewDataBinding.<ActivityCalvalixEnterBinding>inflateInternal(inflater, R.layout.activity_calvalix_enter, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCalvalixEnterBinding inflate(@NonNull LayoutInflater inflater) {
    // A parentless inflate; the result must be attached by the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalvalixEnterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and a false attach, so the view tree stays detached.
    return ViewDataBinding.<ActivityCalvalixEnterBinding>inflateInternal(inflater, R.layout.activity_calvalix_enter, null, false, component);
  }

  public static ActivityCalvalixEnterBinding bind(@NonNull View view) {
    // Binds with DataBindingUtil's default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCalvalixEnterBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_calvalix_enter, or the cast to this binding fails.
    return (ActivityCalvalixEnterBinding)bind(component, view, R.layout.activity_calvalix_enter);
  }
}
