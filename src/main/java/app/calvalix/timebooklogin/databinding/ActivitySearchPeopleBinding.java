/*
 * Declares the typed binding for the activity_search_people layout. It exposes each named view as
 * a final field, holds a nullable autoDetectEnable value for the concrete subclass to set, and
 * offers static inflate and bind entry points. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to their deprecated counterparts. Those counterparts call
 * ViewDataBinding.inflateInternal or bind with the activity_search_people layout id.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.calvalix.timebooklogin.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivitySearchPeopleBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addPeople;

  @NonNull
  public final Switch check;

  @NonNull
  public final TextInputLayout deviceIdTextEdit;

  @NonNull
  public final CheckBox isNeedToLivelinessValidateCheckbox;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final RadioGroup radioAppType;

  @NonNull
  public final RadioButton radioBeginAndEndEnable;

  @NonNull
  public final RadioButton radioBeginOnlyEnable;

  @NonNull
  public final RadioButton radioEndOnlyEnable;

  @NonNull
  public final SearchView search;

  @NonNull
  public final Button settingsDevice;

  @NonNull
  public final ImageButton submitDeviceId;

  @Bindable
  protected Boolean mAutoDetectEnable;

  /**
   * Receives the views already cast from the subclass's bindings array. _localFieldCount tells
   * ViewDataBinding how many observable slots to reserve.
   */
  protected ActivitySearchPeopleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addPeople, Switch check, TextInputLayout deviceIdTextEdit,
      CheckBox isNeedToLivelinessValidateCheckbox, RecyclerView list, TextInputEditText name,
      RadioGroup radioAppType, RadioButton radioBeginAndEndEnable, RadioButton radioBeginOnlyEnable,
      RadioButton radioEndOnlyEnable, SearchView search, Button settingsDevice,
      ImageButton submitDeviceId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPeople = addPeople;
    this.check = check;
    this.deviceIdTextEdit = deviceIdTextEdit;
    this.isNeedToLivelinessValidateCheckbox = isNeedToLivelinessValidateCheckbox;
    this.list = list;
    this.name = name;
    this.radioAppType = radioAppType;
    this.radioBeginAndEndEnable = radioBeginAndEndEnable;
    this.radioBeginOnlyEnable = radioBeginOnlyEnable;
    this.radioEndOnlyEnable = radioEndOnlyEnable;
    this.search = search;
    this.settingsDevice = settingsDevice;
    this.submitDeviceId = submitDeviceId;
  }

  public abstract void setAutoDetectEnable(@Nullable Boolean autoDetectEnable);

  /**
   * Returns a boxed Boolean, so a value that was never set (null) can be told apart from false.
   */
  @Nullable
  public Boolean getAutoDetectEnable() {
    return mAutoDetectEnable;
  }

  @NonNull
  public static ActivitySearchPeopleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchPeopleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component lets a caller supply a custom DataBindingComponent instead of the default one.
    return ViewDataBinding.<ActivitySearchPeopleBinding>inflateInternal(inflater, R.layout.activity_search_people, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySearchPeopleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchPeopleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent and without attaching, so the root view gets no layout parameters
    // from a parent.
    return ViewDataBinding.<ActivitySearchPeopleBinding>inflateInternal(inflater, R.layout.activity_search_people, null, false, component);
  }

  /**
   * Binds to a view that is already inflated from activity_search_people, using the default
   * component.
   */
  @NonNull
  public static ActivitySearchPeopleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchPeopleBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type on the assumption that the view came from
    // activity_search_people.
    return (ActivitySearchPeopleBinding)bind(component, view, R.layout.activity_search_people);
  }
}
