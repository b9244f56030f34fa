/*
 * Binds one user row: a root LinearLayout that reports row clicks, a remove button, a text view
 * for the user's name, a second text view for the tab number, and a warning icon. The setters and
 * onFieldChange only OR bits into mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits under the object's lock and updates only the views whose masks they hit.
 * Bit 0x1 stands for the model, 0x2 for the list presenter, 0x4 for a name change and 0x8 for a
 * full refresh, and every view mask includes 0x8. Clicks reach _internalCallbackOnClick through
 * two numbered callbacks, which forward the current model to the presenter.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.calvalix.timebooklogin.BR;

/**
 * Implementing the callback Listener lets both click listeners built in the constructor call back
 * into this instance, each with its own source id.
 */
public class ItemUserBindingImpl extends ItemUserBinding implements app.calvalix.timebooklogin.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null, so mapBindings is given no included layouts and no separately registered
     * view ids.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the row's five bound views into an array whose slots the private
        // constructor then casts one by one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots this binding can register: model at slot 0 and
        // list presenter at slot 1. Array slot 4 becomes removeButton, 1 text, 2 text2 and 3
        // warningIcon.
        super(bindingComponent, root, 2
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageButton) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Tags are cleared on each bound view, and setRootTag then marks the root with this
        // binding.
        this.mboundView0.setTag(null);
        this.removeButton.setTag(null);
        this.text.setTag(null);
        this.text2.setTag(null);
        this.warningIcon.setTag(null);
        setRootTag(root);
        // listeners
        mRemoveUserCallback = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 2);
        mUserClickCallback = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 1);
        // Schedules the first full binding; the all-ones initial value of mDirtyFlags is replaced
        // here by 0x8.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. 0x8 alone is enough because every mask in
                // executeBindings includes it, so all views and both click listeners are bound on
                // the next pass.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown variable id leaves the binding untouched and returns false.
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((app.calvalix.timebooklogin.model.User) variable);
        }
        else if (BR.listPresenter == variableId) {
            setListPresenter((app.calvalix.timebooklogin.presenter.UserListPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable app.calvalix.timebooklogin.model.User Model) {
        // Registering at slot 0 ties later property changes of this model to onChangeModel through
        // onFieldChange.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // 0x1 hits masks 0xf, 0x9, 0xd and 0xb, so a new model refreshes the name, the tab
            // number and the warning icon.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Override
    public void setListPresenter(@Nullable app.calvalix.timebooklogin.presenter.UserListPresenter ListPresenter) {
        // Slot 1 routes this presenter's change notifications to onChangeListPresenter.
        updateRegistration(1, ListPresenter);
        this.mListPresenter = ListPresenter;
        synchronized(this) {
            // 0x2 hits only 0xf and 0xb, so a new presenter recomputes just the warning icon from
            // hasAvatar.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listPresenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the slot passed to updateRegistration. Returning true reports the
        // binding dirty; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((app.calvalix.timebooklogin.model.User) object, fieldId);
            case 1 :
                return onChangeListPresenter((app.calvalix.timebooklogin.presenter.UserListPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(app.calvalix.timebooklogin.model.User Model, int fieldId) {
        // fieldId 0 means the whole object changed; 31 is a change to name alone and sets 0x4,
        // which only the name mask 0xd includes.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListPresenter(app.calvalix.timebooklogin.presenter.UserListPresenter ListPresenter, int fieldId) {
        // A presenter is handled only for whole-object changes; any other field id is ignored and
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a setter or field change arriving
            // mid-binding sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are read once into locals, so the whole pass uses one model and one
        // presenter.
        app.calvalix.timebooklogin.model.User model = mModel;
        java.lang.String modelTabNumberJavaLangObjectNullModelTabNumberModelTabNumber = null;
        boolean modelTabNumber = false;
        java.lang.String modelName = null;
        java.lang.String stringValueOfModelTabNumber = null;
        java.lang.String textViewAndroidTextModelTabNumber = null;
        boolean listPresenterAvatarVISIBLEGONERemoveButtonAndroidVisibilityVISIBLEGONE = false;
        app.calvalix.timebooklogin.presenter.UserListPresenter listPresenter = mListPresenter;
        int listPresenterAvatarVISIBLEGONEWarningIconAndroidVisibilityVISIBLEGONE = 0;

        if ((dirtyFlags & 0xfL) != 0) {

            if ((dirtyFlags & 0x9L) != 0) {

                if (model != null) {
                    // read model.tabNumber
                    modelTabNumberJavaLangObjectNullModelTabNumberModelTabNumber = model.getTabNumber();
                }


                // read model.tabNumber != null
                modelTabNumber = (modelTabNumberJavaLangObjectNullModelTabNumberModelTabNumber) != (null);
                // The derived bit records which branch the tab-number text takes: 0x20 when it is
                // non-null, so String.valueOf runs below, and 0x10 otherwise, which yields an
                // empty string. For example, a tab number of "42" sets 0x20 and text2 shows "42";
                // a null model or null tab number sets 0x10 and text2 is cleared.
                if((dirtyFlags & 0x9L) != 0) {
                    if(modelTabNumber) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }
            // 0xd covers a new model, a name-only change (0x4) and a full refresh. A null model
            // leaves modelName null, and that null is what text receives.
            if ((dirtyFlags & 0xdL) != 0) {

                if (model != null) {
                    // read model.name
                    modelName = model.getName();
                }
            }
        }
        if ((dirtyFlags & 0xbL) != 0) {



                // With no presenter, hasAvatar is not called and the flag stays false, so the
                // warning icon is shown. The model passed to hasAvatar may itself be null.
                if (listPresenter != null) {
                    // read listPresenter.hasAvatar(model)
                    listPresenterAvatarVISIBLEGONERemoveButtonAndroidVisibilityVISIBLEGONE = listPresenter.hasAvatar(model);
                }
            if((dirtyFlags & 0xbL) != 0) {
                if(listPresenterAvatarVISIBLEGONERemoveButtonAndroidVisibilityVISIBLEGONE) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read listPresenter.hasAvatar(model) ? View.GONE : View.VISIBLE
                listPresenterAvatarVISIBLEGONEWarningIconAndroidVisibilityVISIBLEGONE = ((listPresenterAvatarVISIBLEGONERemoveButtonAndroidVisibilityVISIBLEGONE) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x20L) != 0) {


            // read String.valueOf(model.tabNumber)
            stringValueOfModelTabNumber = java.lang.String.valueOf(modelTabNumberJavaLangObjectNullModelTabNumberModelTabNumber);
        }
        if ((dirtyFlags & 0x9L) != 0) {


            if(modelTabNumber) {
                    // read String.valueOf(model.tabNumber)
                    textViewAndroidTextModelTabNumber = stringValueOfModelTabNumber;
            }
            else {
                    // read ""
                    textViewAndroidTextModelTabNumber = "";
            }
        }

        if ((dirtyFlags & 0x8L) != 0) {
            // The callbacks never change, so they are attached only on a full refresh (0x8), the
            // first binding after construction or after invalidateAll.
            this.mboundView0.setOnClickListener(mUserClickCallback);
            this.removeButton.setOnClickListener(mRemoveUserCallback);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, modelName);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text2, textViewAndroidTextModelTabNumber);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // Visibility is GONE when hasAvatar returned true and VISIBLE otherwise; for example,
            // a user for whom hasAvatar is false gets the icon shown.
            this.warningIcon.setVisibility(listPresenterAvatarVISIBLEGONEWarningIconAndroidVisibilityVISIBLEGONE);
        }
    }
    // callback impls
    private final android.view.View.OnClickListener mRemoveUserCallback;
    private final android.view.View.OnClickListener mUserClickCallback;

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number given to each OnClickListener in the constructor.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // model
                app.calvalix.timebooklogin.model.User model = mModel;
                // listPresenter
                app.calvalix.timebooklogin.presenter.UserListPresenter listPresenter = mListPresenter;
                // listPresenter != null
                boolean listPresenterJavaLangObjectNull = false;



                // A row click with no presenter set does nothing. With a presenter, the current
                // model, possibly null, goes to onClickUser.
                listPresenterJavaLangObjectNull = (listPresenter) != (null);
                if (listPresenterJavaLangObjectNull) {




                    listPresenter.onClickUser(model);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // model
                app.calvalix.timebooklogin.model.User model = mModel;
                // listPresenter
                app.calvalix.timebooklogin.presenter.UserListPresenter listPresenter = mListPresenter;
                // listPresenter != null
                boolean listPresenterJavaLangObjectNull = false;



                // Same guard as the row click, but the model goes to onClickRemoveUser.
                listPresenterJavaLangObjectNull = (listPresenter) != (null);
                if (listPresenterJavaLangObjectNull) {




                    listPresenter.onClickRemoveUser(model);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): listPresenter
        flag 2 (0x4L): model.tabNumber
        flag 3 (0x8L): null
        flag 4 (0x10L): model.tabNumber != null ? String.valueOf(model.tabNumber) : ""
        flag 5 (0x20L): model.tabNumber != null ? String.valueOf(model.tabNumber) : ""
        flag 6 (0x40L): listPresenter.hasAvatar(model) ? View.GONE : View.VISIBLE
        flag 7 (0x80L): listPresenter.hasAvatar(model) ? View.GONE : View.VISIBLE
    flag mapping end*/
}
