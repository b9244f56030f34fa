/*
 * Binds a login and password entry screen to an EmployeesListEnterPresenter in both directions.
 * Presenter values are written into the two text fields, typed text is sent back through the
 * presenter's setters, and an enter-button click calls presenter.onEnterClick. One mDirtyFlags
 * word, guarded by synchronized(this), records what changed: 0x1 the presenter itself, 0x2 login,
 * 0x4 password, and 0x8 a full rebind. setPresenter and onChangePresenter set these bits, and
 * executeBindings takes and clears them, then updates only the matching views.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.calvalix.timebooklogin.BR;
import app.calvalix.timebooklogin.generated.callback.OnClickListener;

import io.nlopez.smartlocation.R;

/**
 * Implements OnClickListener.Listener so the click callback built in the constructor reports back
 * through _internalCallbackOnClick.
 */
public class ActivityEmployeesListEnterBindingImpl extends ActivityEmployeesListEnterBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slots 4 to 7 hold views that have ids but no
     * bound expressions. Slots 0 to 3 hold the root layout and the views that carry expressions or
     * listeners.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.imageView2, 5);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.textInputLayout, 6);
        sViewsWithIds.put(app.calvalix.timebooklogin.R.id.textInputLayout2, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivityEmployeesListEnterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the size of the bindings array, one slot for each index 0 to 7 read by the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityEmployeesListEnterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field 0 is the presenter registered in
        // setPresenter. The slots are cast in the order the base constructor's parameters expect.
        super(bindingComponent, root, 1
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        // Tags on the bound views are cleared once the bindings array is built, and setRootTag
        // then links this binding to the root view.
        this.enter.setTag(null);
        this.login.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.password.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Marks everything dirty, so the first executeBindings attaches the listeners and writes
        // both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment is enough because 0x8 is part of every mask executeBindings
                // tests. For example, 0x8 & 0xb = 0x8 and 0x8 & 0xd = 0x8, so both texts and the
                // listeners are applied.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a change is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any variable id other than presenter, so the caller learns this layout
        // does not use that variable.
        boolean variableSet = true;
        // presenter
        if (BR.presenter == variableId) {
            setPresenter((app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter Presenter) {
        // Puts the new presenter into observed slot 0, replacing whatever was there, so its
        // property notifications reach onFieldChange.
        updateRegistration(0, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 alone rereads both login (mask 0xb) and password (mask 0xd).
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the presenter, is observed. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresenter(app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter Presenter, int fieldId) {
        // BR._all means any property may have changed, so the presenter bit is set, which
        // refreshes both fields.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // login
        else if (fieldId == BR.login) {
            synchronized(this) {
                    // 0x2 is only in mask 0xb. With dirty = 0x2, 0x2 & 0xd = 0, so only the login
                    // field is rewritten.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // password
        else if (fieldId == BR.password) {
            synchronized(this) {
                    // 0x4 is only in mask 0xd, so only the password field is refreshed.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Any other property returns false, so no rebind is queued for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A change that arrives while binding then
        // sets fresh bits for the next pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String presenterLogin = null;
        // mPresenter is read once for this pass. With a null presenter both strings stay null, and
        // those nulls are still passed to setText.
        app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter presenter = mPresenter;
        java.lang.String presenterPassword = null;

        // 0xf covers all four bits. Mask 0xb is presenter, login and full rebind; mask 0xd is
        // presenter, password and full rebind.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xbL) != 0) {

                    if (presenter != null) {
                        // read presenter.login
                        presenterLogin = presenter.getLogin();
                    }
            }
            if ((dirtyFlags & 0xdL) != 0) {

                    if (presenter != null) {
                        // read presenter.password
                        presenterPassword = presenter.getPassword();
                    }
            }
        }
        // The listeners never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x8L) != 0) {

            this.enter.setOnClickListener(mCallback1);
            // Only the after-change hook is supplied. loginTextListener sends each edit back to
            // the presenter.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.login, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, loginTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordTextListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // TextViewBindingAdapter.setText skips the write when the text is unchanged. Without
            // that check, an edit echoed back by presenter.setLogin and its notification would
            // rewrite the field while the user types.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.login, presenterLogin);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, presenterPassword);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter presenter = mPresenter;



        // sourceId is not checked because enter is the only callback here. A click before any
        // presenter is set does nothing.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {



            presenter.onEnterClick();
        }
    }
    // Inverse binding listeners

    private InverseBindingListener loginTextListener = new InverseBindingListener() {
        // Runs after each text change in login; it reads the field's current string and passes it
        // to presenter.setLogin.
        @Override
        public void onChange() {
            // Inverse of presenter.login is presenter.setLogin(callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(login);
            // localize variables for thread safety
            // presenter
            app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter presenter = mPresenter;
            // presenter != null
            boolean presenterJavaLangObjectNull = false;



            // While no presenter is set, typed text is not stored anywhere.
            presenterJavaLangObjectNull = (presenter) != (null);
            if (presenterJavaLangObjectNull) {



                presenter.setLogin(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * Works like loginTextListener but for the password field, feeding presenter.setPassword.
     */
    private InverseBindingListener passwordTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of presenter.password is presenter.setPassword(callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(password);
            // localize variables for thread safety
            // presenter
            app.calvalix.timebooklogin.presenter.EmployeesListEnterPresenter presenter = mPresenter;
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
}
