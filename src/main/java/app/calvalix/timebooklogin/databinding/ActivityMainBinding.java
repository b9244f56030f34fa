/*
 * Declares the typed view fields and the presenter slot for the activity_main layout; a generated
 * subclass fills them from the inflated tree and keeps them in step with the presenter. Callers
 * get an instance through inflate, which builds the views, or through bind, which wraps an
 * existing root. Each overload without a component passes DataBindingUtil.getDefaultComponent() on
 * to a deprecated overload that takes one. getPresenter returns whatever is held in mPresenter,
 * which may be null.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter;
import app.calvalix.timebooklogin.view.AutoFitTextureView;
import app.calvalix.timebooklogin.view.ScannerOverlay;

import com.kofigyan.stateprogressbar.StateProgressBar;

/**
 * Base binding for the camera screen: the two camera previews, the overlays drawn over them, the
 * step progress and the buttons, plus the presenter; setPresenter lives in the generated subclass.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton admin;

  @NonNull
  public final TextView dontmove;

  @NonNull
  public final ImageView flipCam;

  @NonNull
  public final Guideline guidelineHorizontalCenter;

  @NonNull
  public final Guideline guidelineVerticalCenter;

  @NonNull
  public final TextView livelinessLog;

  @NonNull
  public final ImageButton logs;

  @NonNull
  public final ImageView overlay;

  @NonNull
  public final AutoFitTextureView preview;

  @NonNull
  public final SurfaceView preview3;

  /**
   * The root view of the layout itself, under its id; the same view getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ScannerOverlay scanningMask;

  @NonNull
  public final TextView staticProgress;

  @NonNull
  public final StateProgressBar stepProgress;

  @NonNull
  public final ImageView testImage;

  @NonNull
  public final TextView testText;

  @NonNull
  public final ImageButton calvalixLogo;

  @Bindable
  protected BaseFaceIdentificationPresenter mPresenter;

  /**
   * Each view argument is stored as given, so the argument order is the contract with the subclass
   * that calls this constructor.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton admin, TextView dontmove, ImageView flipCam, Guideline guidelineHorizontalCenter,
      Guideline guidelineVerticalCenter, TextView livelinessLog, ImageButton logs,
      ImageView overlay, AutoFitTextureView preview, SurfaceView preview3, ConstraintLayout root,
      ScannerOverlay scanningMask, TextView staticProgress, StateProgressBar stepProgress,
      ImageView testImage, TextView testText, ImageButton calvalixLogo) {
    // _localFieldCount sizes the table of observed objects that the concrete binding registers,
    // such as an observable presenter.
    super(_bindingComponent, _root, _localFieldCount);
    this.admin = admin;
    this.dontmove = dontmove;
    this.flipCam = flipCam;
    this.guidelineHorizontalCenter = guidelineHorizontalCenter;
    this.guidelineVerticalCenter = guidelineVerticalCenter;
    this.livelinessLog = livelinessLog;
    this.logs = logs;
    this.overlay = overlay;
    this.preview = preview;
    this.preview3 = preview3;
    this.root = root;
    this.scanningMask = scanningMask;
    this.staticProgress = staticProgress;
    this.stepProgress = stepProgress;
    this.testImage = testImage;
    this.testText = testText;
    this.calvalixLogo = calvalixLogo;
  }

  /**
   * Abstract because registering for change notifications and marking views dirty are done by the
   * concrete binding.
   */
  public abstract void setPresenter(@Nullable BaseFaceIdentificationPresenter presenter);

  @Nullable
  public BaseFaceIdentificationPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * With attachToRoot true, the inflated tree is added to root; with false, root only supplies the
   * layout parameters.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_main and returns the binding created for its root, typed
    // as this class.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  /**
   * With no parent, the root view comes back unattached and without parent layout parameters.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * Wraps a view tree that is already inflated instead of creating one.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_main, or the cast to this binding fails.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
