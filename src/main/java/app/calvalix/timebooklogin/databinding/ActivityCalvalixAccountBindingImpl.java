/*
 * Connects the account screen's views to a CalvalixAccountPresenter. It locates the views by slot,
 * observes the presenter, and copies the presenter's login, last sync time, sync-in-progress state
 * and progress into two text views and an arc progress. The presenter setter and the field-change
 * callbacks set bits in mDirtyFlags under a lock and request a rebind. executeBindings later takes
 * and clears those bits and updates only the views whose bits are set. Clicks on the logout, sync
 * and delete buttons pass through three callback objects into _internalCallbackOnClick, which
 * forwards the click to the presenter when one is present.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.BR;
import io.nlopez.smartlocation.R;

/**
 * Implements the callback Listener so the three click listeners can route into
 * _internalCallbackOnClick with their source ids.
 */
public class ActivityCalvalixAccountBindingImpl extends ActivityCalvalixAccountBinding implements app.calvalix.timebooklogin.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings searches for none.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Assigns the views that have ids but no expressions to slots 7 to 12 of the bindings
        // array; slots 0 to 6 hold the root and the views the layout marks for binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.guideline_vertical, 8);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.guideline_horizontal, 9);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.guideline_horizontal_text, 10);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.imageView2, 11);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.btns, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback6;
    /**
     * Each listener carries a source id: mCallback5 has 1 (logout), mCallback6 has 2 (sync) and
     * mCallback7 has 3 (delete); the id selects the branch in _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback5;

    public ActivityCalvalixAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the size of the bindings array, one slot for each index from 0 to 12 used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityCalvalixAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, which is only the presenter, tracked as local
        // field 0. Each view is cast from its slot, so the slot numbers must agree with
        // sViewsWithIds and with the layout.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (com.github.lzyzsd.circleprogress.ArcProgress) bindings[3]
            , (android.widget.LinearLayout) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            );
        // Views found through their layout tags have those tags reset to null after the lookup.
        this.accountName.setTag(null);
        this.arcProgress.setTag(null);
        this.delete.setTag(null);
        this.lastSyncTime.setTag(null);
        this.logout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sync.setTag(null);
        // Stores this binding on the root view so that a later lookup on that view returns it.
        setRootTag(root);
        // listeners
        mCallback6 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 2);
        mCallback7 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 3);
        mCallback5 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 1);
        // Sets only the initial flag 0x20 and schedules the first pass, which also attaches the
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 is contained in every view mask below (0x23, 0x25, 0x29, 0x31 and
                // 0x20), so a full invalidation refreshes every view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // presenter
        if (BR.presenter == variableId) {
            // The only variable known here is the presenter; a value of another type would fail
            // this cast.
            setPresenter((app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter) variable);
        }
        else {
            // Unknown ids are ignored and reported through a false return.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter Presenter) {
        // Registers the new presenter as observed local field 0 so that its property changes reach
        // onFieldChange; with null, the old presenter is no longer observed.
        updateRegistration(0, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 stands for the whole presenter and is in every read mask, so every view that
            // depends on the presenter refreshes.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the presenter registered in setPresenter; any other id is not tracked.
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresenter(app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter Presenter, int fieldId) {
        // whole presenter
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // presenter.login
        else if (fieldId == BR.login) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // presenter.lastSyncTime
        else if (fieldId == BR.lastSyncTime) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // presenter.syncInProgress
        else if (fieldId == BR.syncInProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // presenter.progress
        else if (fieldId == BR.progress) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Any other property returns false and triggers no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change that arrives during the
            // pass sets fresh bits for a later pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int presenterProgress = 0;
        java.lang.String presenterLastSyncTime = null;
        app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter presenter = mPresenter;
        boolean presenterSyncInProgress = false;
        java.lang.String presenterLogin = null;
        int arcProgressVisibility = 0;

        // 0x3f covers bits 0 to 5, which is every source. With a null presenter the defaults stay
        // in place: progress 0, null texts and an invisible arc.
        if ((dirtyFlags & 0x3fL) != 0) {



                // 0x31 combines the whole presenter (0x1), progress (0x10) and the initial flag
                // (0x20).
                if ((dirtyFlags & 0x31L) != 0) {
                        if (presenter != null) {
                            // read presenter.progress
                            presenterProgress = presenter.getProgress();
                        }
                }
                if ((dirtyFlags & 0x25L) != 0) {
                        if (presenter != null) {
                            // read presenter.lastSyncTime
                            presenterLastSyncTime = presenter.getLastSyncTime();
                        }
                }
                // 0x29 combines the whole presenter (0x1), syncInProgress (0x8) and the initial
                // flag (0x20).
                if ((dirtyFlags & 0x29L) != 0) {

                        if (presenter != null) {
                            // read presenter.syncInProgress
                            presenterSyncInProgress = presenter.getSyncInProgress();
                        }
                    if((dirtyFlags & 0x29L) != 0) {
                        // Bits 0x80 and 0x40 record which branch of the visibility choice was
                        // taken; no check below reads them.
                        if(presenterSyncInProgress) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                        // read presenter.syncInProgress ? View.VISIBLE : View.INVISIBLE
                        arcProgressVisibility = ((presenterSyncInProgress) ? (View.VISIBLE) : (View.INVISIBLE));
                }
                if ((dirtyFlags & 0x23L) != 0) {
                        if (presenter != null) {
                            // read presenter.login
                            presenterLogin = presenter.getLogin();
                        }
                }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // Shows the login, or no text when the presenter is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountName, presenterLogin);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.arcProgress.setVisibility(arcProgressVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Progress passes through the app's own progressChanger adapter, with 0 when no
            // presenter is set.
            app.calvalix.timebooklogin.platform.databinding.Adapters.progressChanger(this.arcProgress, presenterProgress);
        }
        // The listeners are attached only on a full pass, because the callback objects never
        // change.
        if ((dirtyFlags & 0x20L) != 0) {
            this.delete.setOnClickListener(mCallback7);
            this.logout.setOnClickListener(mCallback5);
            this.sync.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // Uses the 0x25 mask: whole presenter, lastSyncTime or initial.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastSyncTime, presenterLastSyncTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): presenter.login
        flag 2 (0x4L): presenter.lastSyncTime
        flag 3 (0x8L): presenter.syncInProgress
        flag 4 (0x10L): presenter.progress
        flag 5 (0x20L): null
        flag 6 (0x40L): presenter.syncInProgress ? View.VISIBLE : View.INVISIBLE == false
        flag 7 (0x80L): presenter.syncInProgress ? View.VISIBLE : View.INVISIBLE == true
    flag mapping end*/
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mPresenter is read once into a local, so the null check and the call use the same
        // reference.
        boolean presenterNotNull = false;
        app.calvalix.timebooklogin.presenter.CalvalixAccountPresenter presenter = mPresenter;
        switch(sourceId) {
            // Source id 1 belongs to mCallback5, which is attached to the logout button.
            case 1: {
                // presenter  != null
                presenterNotNull = (presenter) != (null);
                if (presenterNotNull) {



                    presenter.onClickLogout();
                }
                break;
            }
            // Source id 2 belongs to mCallback6, which is attached to the sync button.
            case 2: {
                // presenter  != null
                presenterNotNull = (presenter) != (null);
                if (presenterNotNull) {



                    presenter.onClickSync();
                }
                break;
            }
            // Source id 3 belongs to mCallback7, which is attached to the delete button; a click
            // with no presenter does nothing.
            case 3: {
                // presenter  != null
                presenterNotNull = (presenter) != (null);
                if (presenterNotNull) {



                    presenter.onClickDelete();
                }
                break;
            }
        }
    }
}
