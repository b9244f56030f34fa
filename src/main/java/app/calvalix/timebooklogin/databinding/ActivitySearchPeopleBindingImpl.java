/*
 * Binds the search-people screen's views and one nullable Boolean variable, autoDetectEnable,
 * which decides whether the check view is visible or gone. Setting the variable sets a bit in
 * mDirtyFlags under a lock and requests a rebind. executeBindings then takes and clears the bits
 * and applies the visibility. No object is observed, so only calls to setAutoDetectEnable or
 * invalidateAll lead to an update.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.BR;
import app.calvalix.timebooklogin.R;

/**
 * Has no listener interface: this screen binds no click callbacks.
 */
public class ActivitySearchPeopleBindingImpl extends ActivitySearchPeopleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views with ids but no expressions go to slots 2 to 13; slot 0 is the root LinearLayout
        // and slot 1 is the only view the layout marks for binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.settings_device, 2);
        sViewsWithIds.put(R.id.is_need_to_liveliness_validate_checkbox, 3);
        sViewsWithIds.put(R.id.radio_app_type, 4);
        sViewsWithIds.put(R.id.radio_begin_and_end_enable, 5);
        sViewsWithIds.put(R.id.radio_begin_only_enable, 6);
        sViewsWithIds.put(R.id.radio_end_only_enable, 7);
        sViewsWithIds.put(R.id.device_id_text_edit, 8);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.name, 9);
        sViewsWithIds.put(R.id.submit_device_id, 10);
        sViewsWithIds.put(R.id.search, 11);
        sViewsWithIds.put(R.id.list, 12);
        sViewsWithIds.put(R.id.addPeople, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySearchPeopleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots cover indexes 0 through 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivitySearchPeopleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields: autoDetectEnable is a plain Boolean and is never registered, so
        // onFieldChange is never needed. The order of the casts must match the base-class
        // constructor's parameters.
        super(bindingComponent, root, 0
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[13]
            , (android.widget.Switch) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.CheckBox) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (android.widget.RadioGroup) bindings[4]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[7]
            , (androidx.appcompat.widget.SearchView) bindings[11]
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageButton) bindings[10]
            );
        // Only the bound view and the root had layout tags to reset after the lookup.
        this.check.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass with the initial flag, so the check's visibility is applied
        // even if autoDetectEnable is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the initial flag; it falls inside the 0x3 mask, so a full invalidation
                // re-applies visibility.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // autoDetectEnable
        if (BR.autoDetectEnable == variableId) {
            // Casts to Boolean, so a value of another type fails here; null is allowed.
            setAutoDetectEnable((java.lang.Boolean) variable);
        }
        else {
            // Any other variable id is reported as not set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAutoDetectEnable(@Nullable java.lang.Boolean AutoDetectEnable) {
        // Stored without observation; the value is applied in the next executeBindings.
        this.mAutoDetectEnable = AutoDetectEnable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.autoDetectEnable);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so there is never a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock lets a set that arrives mid-pass schedule its
            // own pass.
            mDirtyFlags = 0;
        }
        java.lang.Boolean autoDetectEnable = mAutoDetectEnable;
        int autoDetectEnableCheckboxVisibility = 0;
        boolean autoDetectEnableUnboxed = false;

        // safeUnbox turns a null Boolean into false, so an unset variable hides the check view.
        // For example, null gives GONE and TRUE gives VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {



                // read autoDetectEnable ? true : false
                autoDetectEnableUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(autoDetectEnable);
            // Bits 0x8 and 0x4 record the chosen branch; nothing after this point reads them.
            if((dirtyFlags & 0x3L) != 0) {
                if(autoDetectEnableUnboxed) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read autoDetectEnable ? View.VISIBLE : View.GONE
                autoDetectEnableCheckboxVisibility = ((autoDetectEnableUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // GONE rather than INVISIBLE, so a hidden check takes no space in the layout.
        if ((dirtyFlags & 0x3L) != 0) {
            this.check.setVisibility(autoDetectEnableCheckboxVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): autoDetectEnable
        flag 1 (0x2L): null
        flag 2 (0x4L): autoDetectEnable ? View.VISIBLE : View.GONE == false
        flag 3 (0x8L): autoDetectEnable ? View.VISIBLE : View.GONE == true
    flag mapping end*/
}
