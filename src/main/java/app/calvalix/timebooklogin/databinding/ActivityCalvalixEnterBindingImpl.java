/*
 * Keeps the sign-in layout and a CalvalixEnterPresenter in step in both directions. setPresenter
 * and the presenter's property notifications set bits in mDirtyFlags, and requestRebind schedules
 * executeBindings, which reads only the presenter values whose bits are set and writes them to the
 * login field, the password field and the progress bar. Edits flow back through two
 * InverseBindingListeners into setLogin and setPassword, and the enter button's click goes through
 * mCallback3 into onEnterClick. mDirtyFlags is the shared state, and every read and write of it
 * locks on this.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.calvalix.timebooklogin.BR;
import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.generated.callback.OnClickListener;

/**
 * Binds the account sign-in layout to a CalvalixEnterPresenter: login and password both ways, the
 * enter button's click and the progress bar's visibility.
 */
public class ActivityCalvalixEnterBindingImpl extends ActivityCalvalixEnterBinding implements OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each id-only view's resource id to its slot in the array that mapBindings fills; the
     * constructor casts those slots to the base class fields.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 5 to 12 hold views with ids only. Slots 1 to 4 hold views found by tag, and slot 0
        // is the root.
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.imageView2, 6);
        sViewsWithIds.put(R.id.textInputLayout, 7);
        sViewsWithIds.put(R.id.textInputLayout2, 8);
        sViewsWithIds.put(R.id.frameLayout, 9);
        sViewsWithIds.put(R.id.version, 10);
        sViewsWithIds.put(R.id.open_admin_view_button, 11);
        sViewsWithIds.put(R.id.connectivity, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * Used when the layout is inflated or bound: mapBindings walks the view tree once and fills
     * the slot array, which the private constructor unpacks.
     */
    public ActivityCalvalixEnterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots, indexes 0 to 12, the highest used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    /**
     * The order of the casts must match the base class constructor's parameter order, and a slot
     * holding a view of another type fails with ClassCastException.
     */
    private ActivityCalvalixEnterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed: the presenter, at local field id 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (android.widget.ProgressBar) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (android.widget.TextView) bindings[10]
            );
        // The tags that mapBindings used to find these views are cleared once the views are held
        // in fields.
        this.enter.setTag(null);
        this.login.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.password.setTag(null);
        this.progressBar2.setTag(null);
        // Stores this binding on the root, so a later bind or getBinding on the same view returns
        // this object instead of a new one.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        // This must run after mCallback3 is built, because the first executeBindings sees bit 0x10
        // and attaches mCallback3 and both text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the "all" bit; every mask in executeBindings includes it.
                mDirtyFlags = 0x10L;
        }
        // Schedules executeBindings rather than running it; executePendingBindings forces it at
        // once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This is true from any change until the executeBindings run that clears the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The generic entry point for setting a variable by id. BR.presenter is the only id handled
     * here; any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // presenter
        if (BR.presenter == variableId) {
            // A non-null value of another type fails here with ClassCastException.
            setPresenter((app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Example: setPresenter(p) sets bit 0x1, and the next executeBindings calls getLogin,
     * getPassword and getProgressVisible, because 0x13, 0x15 and 0x19 all contain 0x1.
     */
    @Override
    public void setPresenter(@Nullable app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter Presenter) {
        // Drops the listener on any earlier presenter and, if this one is observable, listens to
        // it; its notifications come back through onFieldChange with localFieldId 0.
        updateRegistration(0, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of the binding itself that its presenter variable changed.
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    /**
     * Returning true makes ViewDataBinding request a rebind; returning false leaves the change
     * unapplied.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each presenter property id to one dirty bit, so executeBindings refreshes only the
     * views that use it; an unknown property id returns false and triggers no rebind.
     */
    private boolean onChangePresenter(app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter Presenter, int fieldId) {
        // BR._all means any property may have changed, so it sets the presenter bit, which all
        // three masks in executeBindings include.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // login
        else if (fieldId == BR.login) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // password
        else if (fieldId == BR.password) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // progressVisible
        else if (fieldId == BR.progressVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String presenterLogin = null;
        // The presenter is read once into a local so that one pass takes all its values from a
        // single presenter.
        app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter presenter = mPresenter;
        java.lang.String presenterPassword = null;
        boolean presenterProgressVisible = false;
        int presenterProgressVisibleViewVISIBLEViewINVISIBLE = 0;

        // 0x1f is the union of bits 0 to 4; if none of them is set, there is nothing to read.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: an edit that makes the presenter notify BR.login gives flags 0x2. 0x2 &
            // 0x13 is non-zero, so the login is re-read, while 0x2 & 0x15 and 0x2 & 0x19 are zero,
            // so the password and the progress bar stay as they are.
            if ((dirtyFlags & 0x13L) != 0) {

                    // With no presenter the value stays null, and setText below clears the field.
                    if (presenter != null) {
                        // read presenter.login
                        presenterLogin = presenter.getLogin();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (presenter != null) {
                        // read presenter.password
                        presenterPassword = presenter.getPassword();
                    }
            }
            // A false value maps to INVISIBLE, not GONE, so the bar keeps its space in the layout;
            // a null presenter counts as false.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (presenter != null) {
                        // read presenter.progressVisible
                        presenterProgressVisible = presenter.getProgressVisible();
                    }
                if((dirtyFlags & 0x19L) != 0) {
                    if(presenterProgressVisible) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read presenter.progressVisible ? View.VISIBLE : View.INVISIBLE
                    presenterProgressVisibleViewVISIBLEViewINVISIBLE = ((presenterProgressVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
        }
        // Listeners are attached only on a full invalidation.
        if ((dirtyFlags & 0x10L) != 0) {

            // The listener is set only once, because the click reads mPresenter at click time and
            // a later presenter change needs no new listener.
            this.enter.setOnClickListener(mCallback3);
            // Only the after-change hook is passed: loginandroidTextAttrChanged, which pushes each
            // edit into the presenter.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.login, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, loginandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // setText leaves the field untouched when the text is unchanged, so a value echoed
            // back after an edit does not reset the field or loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.login, presenterLogin);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, presenterPassword);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.progressBar2.setVisibility(presenterProgressVisibleViewVISIBLEViewINVISIBLE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter presenter = mPresenter;



        // A click made while no presenter is set does nothing.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {



            presenter.onEnterClick();
        }
    }
    // Inverse binding listeners

    private InverseBindingListener loginandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each edit of the login field and writes the field's current text to the
        // presenter; if the presenter then notifies BR.login, the same text returns through
        // executeBindings.
        @Override
        public void onChange() {
            // Inverse of presenter.login is presenter.setLogin(callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(login);
            // localize variables for thread safety
            // presenter
            app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter presenter = mPresenter;
            // presenter != null
            boolean presenterJavaLangObjectNull = false;



            presenterJavaLangObjectNull = (presenter) != (null);
            // Edits made while no presenter is set are kept only in the view.
            if (presenterJavaLangObjectNull) {



                presenter.setLogin(((java.lang.String) callbackArg_0));
            }
        }
    };
    private InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        // Works like the login listener, but for the password field and setPassword.
        @Override
        public void onChange() {
            // Inverse of presenter.password is presenter.setPassword(callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(password);
            // localize variables for thread safety
            // presenter
            app.calvalix.timebooklogin.presenter.CalvalixEnterPresenter presenter = mPresenter;
            // presenter != null
            boolean presenterJavaLangObjectNull = false;



            presenterJavaLangObjectNull = (presenter) != (null);
            if (presenterJavaLangObjectNull) {



                presenter.setPassword(((java.lang.String) callbackArg_0));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): presenter.login
        flag 2 (0x4L): presenter.password
        flag 3 (0x8L): presenter.progressVisible
        flag 4 (0x10L): null
        flag 5 (0x20L): presenter.progressVisible ? View.VISIBLE : View.INVISIBLE
        flag 6 (0x40L): presenter.progressVisible ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
