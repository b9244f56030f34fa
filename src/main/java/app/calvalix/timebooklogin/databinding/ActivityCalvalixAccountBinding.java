/*
 * Holds typed references to the views of the activity_calvalix_account layout and to the presenter
 * bound to it, and provides static factories that inflate that layout or attach to a view that
 * already exists. Each overload that takes no component passes DataBindingUtil's default component
 * to its deprecated sibling, which hands the layout id to ViewDataBinding. The constructor only
 * stores the views it receives. Subclasses implement setPresenter and copy presenter data into the
 * views.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.button.MaterialButton;

/**
 * Abstract so that a concrete subclass decides how presenter changes reach the views; every view
 * field is final and is set once in the constructor.
 */
public abstract class ActivityCalvalixAccountBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountName;

  @NonNull
  public final ArcProgress arcProgress;

  @NonNull
  public final LinearLayout btns;

  @NonNull
  public final MaterialButton delete;

  @NonNull
  public final Guideline guidelineHorizontal;

  @NonNull
  public final Guideline guidelineHorizontalText;

  @NonNull
  public final Guideline guidelineVertical;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView lastSyncTime;

  @NonNull
  public final MaterialButton logout;

  @NonNull
  public final MaterialButton sync;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Marked bindable so that changes can be announced; the subclass's setPresenter writes it and
   * getPresenter reads it.
   */
  @Bindable
  protected CalvalixAccountPresenter mPresenter;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass tracks; the
   * views arrive in the same order as the fields above and are stored without checks.
   */
  protected ActivityCalvalixAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountName, ArcProgress arcProgress, LinearLayout btns, MaterialButton delete,
      Guideline guidelineHorizontal, Guideline guidelineHorizontalText, Guideline guidelineVertical,
      ImageView imageView2, TextView lastSyncTime, MaterialButton logout, MaterialButton sync,
      Toolbar toolbar) {
    // Runs first so the base class holds the component and root before any view field is filled.
    super(_bindingComponent, _root, _localFieldCount);
    this.accountName = accountName;
    this.arcProgress = arcProgress;
    this.btns = btns;
    this.delete = delete;
    this.guidelineHorizontal = guidelineHorizontal;
    this.guidelineHorizontalText = guidelineHorizontalText;
    this.guidelineVertical = guidelineVertical;
    this.imageView2 = imageView2;
    this.lastSyncTime = lastSyncTime;
    this.logout = logout;
    this.sync = sync;
    this.toolbar = toolbar;
  }

  /**
   * An implementation must store the presenter in mPresenter and schedule a rebind; null is
   * accepted.
   */
  public abstract void setPresenter(@Nullable CalvalixAccountPresenter presenter);

  @Nullable
  public CalvalixAccountPresenter getPresenter() {
    // Null until a presenter is set, and null again after setPresenter(null).
    return mPresenter;
  }

  @NonNull
  public static ActivityCalvalixAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a non-null root and attachToRoot true, the inflated tree is added to root, as with
    // LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalvalixAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_calvalix_account and returns its binding, typed by the
    // explicit type argument.
    return ViewDataBinding.<ActivityCalvalixAccountBinding>inflateInternal(inflater, R.layout.activity_calvalix_account, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCalvalixAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalvalixAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and a false attach give a detached tree; the caller must place the binding's
    // root view in a hierarchy itself.
    return ViewDataBinding.<ActivityCalvalixAccountBinding>inflateInternal(inflater, R.layout.activity_calvalix_account, null, false, component);
  }

  public static ActivityCalvalixAccountBinding bind(@NonNull View view) {
    // Uses the same default component as the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCalvalixAccountBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already-inflated view; the view must come from activity_calvalix_account or the
    // cast does not fit.
    return (ActivityCalvalixAccountBinding)bind(component, view, R.layout.activity_calvalix_account);
  }
}
