/*
 * Concrete binding for the add-employee screen: it feeds the presenter's name, tabNumber and
 * progress properties into two text fields and a progress bar, and routes avatar and save clicks
 * back to the presenter. Changes are recorded as bits in mDirtyFlags by setPresenter,
 * onFieldChange and invalidateAll: 0x1 for a replaced presenter, 0x2 for name, 0x4 for tabNumber,
 * 0x8 for progress and 0x10 for a full refresh. Each of these leads to a rebind. executeBindings
 * then takes and clears those bits and pushes only the affected values into views. Text the user
 * types flows the other way, through the two InverseBindingListener fields into presenter setters.
 */
package app.calvalix.timebooklogin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.calvalix.timebooklogin.BR;
import app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter;

import io.nlopez.smartlocation.R;

public class ActivityAddNewEmployeeBindingImpl extends ActivityAddNewEmployeeBinding implements app.calvalix.timebooklogin.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array for views found by id rather than by
        // binding tag. toolbar goes to slot 6 and topview to slot 7, after the tagged views in
        // slots 0 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.topview, 7);
    }

    /**
     * Root ConstraintLayout from slot 0, held so its binding tag can be cleared in the
     * constructor.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Both listeners are created once in the constructor. Each one forwards to
     * _internalCallbackOnClick with its own source id: 1 for the avatar image, 2 for save.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Two-way binding for nameHolder: whenever its text changes, the current text is copied into
     * the presenter through setName. If no presenter is set, the text is not stored anywhere.
     */
    private InverseBindingListener nameHolderandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(nameHolder);
            // Reads mPresenter into a local once, so the null check and the call use the same
            // object.
            AddNewEmployeePresenter presenter = mPresenter;
            if (presenter != null) {
                presenter.setName(callbackArg_0);
            }
        }
    };
    /**
     * Same as above for tabHolder, writing through setTabNumber.
     */
    private InverseBindingListener tabHolderandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(tabHolder);
            AddNewEmployeePresenter presenter = mPresenter;
            if (presenter != null) {
                presenter.setTabNumber(callbackArg_0);
            }
        }
    };
    /**
     * Pending-change bits consumed by executeBindings, guarded by synchronized(this) wherever they
     * are read or written. The constructor's invalidateAll overwrites this initial value with
     * 0x10.
     */
    private long mDirtyFlags = -1L;

    public ActivityAddNewEmployeeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Finds the eight views (slots 0 to 7) under root, using binding tags and sViewsWithIds,
        // then delegates to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityAddNewEmployeeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count, for the presenter watched as observable slot 0. Array
        // slots 1 to 7 are cast to the view types the base class declares.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            );
        // Clears the tags that were used to locate the views, now that they are resolved to
        // fields.
        this.image.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameHolder.setTag(null);
        this.progress.setTag(null);
        this.save.setTag(null);
        this.tabHolder.setTag(null);
        // Tags the root with this binding so that a later bind on the same view can find it.
        setRootTag(root);
        // listeners
        mCallback2 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 2);
        mCallback1 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 1);
        // Schedules the first full pass, which also installs the click and text-change listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x10 alone is enough, because every mask in
                // executeBindings (0x13, 0x19, 0x15 and 0x10) includes it, so every view is
                // refreshed and every listener is reattached.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a pending full refresh, means the views are out of date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the presenter variable is accepted; any other id returns false so the caller knows
        // it was not handled.
        if (BR.presenter == variableId) {
            setPresenter((app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter Presenter) {
        // Moves the observable registration for slot 0 from the previous presenter to this one
        // (null stops observing), so its property changes arrive through onFieldChange.
        updateRegistration(0, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 matches the name, progress and tabNumber masks, so all three are reread. The
            // listener setup (0x10) is not repeated.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observable. Returning true marks the binding as needing a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresenter(app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter Presenter, int fieldId) {
        // BR._all means the presenter reported that every property changed, so it is treated like
        // a new presenter (0x1). For example, a change to BR.name sets 0x2, and 0x13 is then the
        // only data mask it satisfies, so only nameHolder's text is rewritten.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.tabNumber) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.progress) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Property ids this layout does not bind are ignored and trigger no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step. Changes reported while the views are being
        // updated then set new bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String presenterName = null;
        java.lang.String presenterTabNumber = null;
        int presenterProgressViewVISIBLEViewINVISIBLE = 0;
        boolean presenterProgress = false;
        app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter presenter = mPresenter;

        // Getters run only when a matching bit is set and the presenter is non-null. With a null
        // presenter, the locals keep their defaults, so both text fields get null and the progress
        // bar ends up INVISIBLE.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x13L) != 0) {

                if (presenter != null) {
                    // read presenter.name
                    presenterName = presenter.getName();
                }
            }
            // 0x19 is presenter (0x1) plus progress (0x8) plus full refresh (0x10).
            if ((dirtyFlags & 0x19L) != 0) {

                if (presenter != null) {
                    // read presenter.progress
                    presenterProgress = presenter.getProgress();
                }
            // Records which branch of the progress condition was taken, in the local bits 0x40
            // (true) and 0x20 (false).
            if((dirtyFlags & 0x19L) != 0) {
                if(presenterProgress) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // read presenter.progress ? View.VISIBLE : View.INVISIBLE
                presenterProgressViewVISIBLEViewINVISIBLE = ((presenterProgress) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // 0x15 is presenter (0x1) plus tabNumber (0x4) plus full refresh (0x10).
            if ((dirtyFlags & 0x15L) != 0) {

                if (presenter != null) {
                    // read presenter.tabNumber
                    presenterTabNumber = presenter.getTabNumber();
                }
            }
        }

        // Listeners are wired only on a full refresh. The text watchers carry the inverse
        // listeners, so user edits reach the presenter.
        if ((dirtyFlags & 0x10L) != 0) {

            this.image.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameHolder, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameHolderandroidTextAttrChanged);
            this.save.setOnClickListener(mCallback2);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.tabHolder, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, tabHolderandroidTextAttrChanged);
        }
        // Rewrites the name when the presenter or its name changed (0x13 is 0x1 plus 0x2 plus
        // 0x10).
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameHolder, presenterName);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // INVISIBLE rather than GONE, so the hidden bar still keeps its space in the layout.
            this.progress.setVisibility(presenterProgressViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tabHolder, presenterTabNumber);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter presenter = mPresenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;



        // Source ids match those given to mCallback1 and mCallback2 in the constructor. Clicks
        // with no presenter set do nothing, and unknown ids are ignored.
        switch(sourceId) {
            case 1: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.onClickAvatar();
                }
                break;
            }
            case 2: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.onClickSaveInfo();
                }
                break;
            }
        }
    }
}
