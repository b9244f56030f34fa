/*
 * Declares the typed view holder for the activity_choose_time layout, exposing each view with an
 * id as a final field, plus two bindable variables: a ChooseTimePresenter and a
 * BluetoothClientLib. The static inflate and bind factories pass the layout resource to
 * ViewDataBinding, which builds the binding object for that layout. A subclass supplies the
 * located views to the protected constructor and implements both abstract setters. Each getter
 * returns null until its matching setter has stored a value.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib;
import app.calvalix.timebooklogin.presenter.ChooseTimePresenter;

public abstract class ActivityChooseTimeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bluetooth;

  @NonNull
  public final ImageView buttonStartWork;

  @NonNull
  public final TextView clock2;

  @NonNull
  public final ImageView connectivity;

  /**
   * Guideline is an invisible ConstraintLayout anchor; these fields give code a handle on the two
   * horizontal guidelines.
   */
  @NonNull
  public final Guideline guidelineHorizontalBottomButtons;

  @NonNull
  public final Guideline guidelineHorizontalTopButtons;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageView openAdminViewButton;

  @NonNull
  public final ImageView openEmployees;

  @NonNull
  public final ImageView openHelpViewButton;

  @NonNull
  public final ImageView promoBackground;

  @NonNull
  public final ImageView promoButtonFinishBackground;

  @NonNull
  public final ImageView promoLogoContainer;

  @NonNull
  public final ImageView sendLogs;

  @NonNull
  public final TextView tabletName;

  @NonNull
  public final TextView updatePopup;

  @NonNull
  public final FrameLayout updatePopup2;

  @NonNull
  public final TextView updatePopup2Text;

  @Bindable
  protected ChooseTimePresenter mPresenter;

  @Bindable
  protected BluetoothClientLib mBluetoothClient;

  /**
   * Each view argument is stored as given. _localFieldCount is forwarded to ViewDataBinding as the
   * number of observable slots the subclass tracks.
   */
  protected ActivityChooseTimeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bluetooth, ImageView buttonStartWork, TextView clock2, ImageView connectivity,
      Guideline guidelineHorizontalBottomButtons, Guideline guidelineHorizontalTopButtons,
      LinearLayout linearLayout, ImageView openAdminViewButton, ImageView openEmployees,
      ImageView openHelpViewButton, ImageView promoBackground,
      ImageView promoButtonFinishBackground, ImageView promoLogoContainer, ImageView sendLogs,
      TextView tabletName, TextView updatePopup, FrameLayout updatePopup2,
      TextView updatePopup2Text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bluetooth = bluetooth;
    this.buttonStartWork = buttonStartWork;
    this.clock2 = clock2;
    this.connectivity = connectivity;
    this.guidelineHorizontalBottomButtons = guidelineHorizontalBottomButtons;
    this.guidelineHorizontalTopButtons = guidelineHorizontalTopButtons;
    this.linearLayout = linearLayout;
    this.openAdminViewButton = openAdminViewButton;
    this.openEmployees = openEmployees;
    this.openHelpViewButton = openHelpViewButton;
    this.promoBackground = promoBackground;
    this.promoButtonFinishBackground = promoButtonFinishBackground;
    this.promoLogoContainer = promoLogoContainer;
    this.sendLogs = sendLogs;
    this.tabletName = tabletName;
    this.updatePopup = updatePopup;
    this.updatePopup2 = updatePopup2;
    this.updatePopup2Text = updatePopup2Text;
  }

  public abstract void setPresenter(@Nullable ChooseTimePresenter presenter);

  @Nullable
  public ChooseTimePresenter getPresenter() {
    return mPresenter;
  }

  /**
   * Abstract like setPresenter, so the subclass decides how a new or null client is applied to the
   * views.
   */
  public abstract void setBluetoothClient(@Nullable BluetoothClientLib bluetoothClient);

  @Nullable
  public BluetoothClientLib getBluetoothClient() {
    return mBluetoothClient;
  }

  @NonNull
  public static ActivityChooseTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the app-wide default binding component, which may be null, then uses the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChooseTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_choose_time under root, attaching only when attachToRoot is true,
    // and returns its binding.
    return ViewDataBinding.<ActivityChooseTimeBinding>inflateInternal(inflater, R.layout.activity_choose_time, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityChooseTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChooseTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return ViewDataBinding.<ActivityChooseTimeBinding>inflateInternal(inflater, R.layout.activity_choose_time, null, false, component);
  }

  public static ActivityChooseTimeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChooseTimeBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated hierarchy instead of inflating, so view must be the root of
    // activity_choose_time.
    return (ActivityChooseTimeBinding)bind(component, view, R.layout.activity_choose_time);
  }
}
