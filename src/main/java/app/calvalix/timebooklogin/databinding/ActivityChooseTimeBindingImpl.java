/*
 * Binds the choose-time screen's views to a ChooseTimePresenter and a BluetoothClientLib. The
 * setters store each object, register it for property-change callbacks and set dirty bits, and
 * executeBindings later reads those bits to push only the affected values into the views. Bits 0x1
 * and 0x2 mean the client or presenter object was replaced, 0x4 through 0x100 mean one observed
 * property changed, and 0x200 means everything must be rebound. Presenter flags become visibility,
 * alpha and text, and the client's Bluetooth state becomes a tint colour on the bluetooth icon,
 * while five click listeners forward through _internalCallbackOnClick to presenter methods.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calvalix.timebooklogin.BR;
import app.calvalix.timebooklogin.R;

/**
 * Implements the callback Listener so that every click listener built with this binding and a
 * numeric source id ends up in _internalCallbackOnClick, where the id selects the presenter method
 * to call.
 */
public class ActivityChooseTimeBindingImpl extends ActivityChooseTimeBinding implements app.calvalix.timebooklogin.generated.callback.OnClickListener.Listener {

    /**
     * The layout has no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that take no bound values or listeners to slots 9 to 18 of the bindings
     * array; the root and the views whose tags are cleared in the constructor fill the lower
     * slots.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.promo_background, 9);
        sViewsWithIds.put(R.id.linearLayout, 10);
        sViewsWithIds.put(R.id.guideline_horizontal_top_buttons, 11);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.promo_logo_container, 12);
        sViewsWithIds.put(R.id.guideline_horizontal_bottom_buttons, 13);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.connectivity, 14);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.clock2, 15);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.updatePopup2, 16);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.updatePopup2Text, 17);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.updatePopup, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback11;
    /**
     * Each listener keeps the source id it was built with: mCallback8 is 1, mCallback9 is 2,
     * mCallback10 is 3, mCallback11 is 4 and mCallback12 is 5, so the digits in the names do not
     * match the ids.
     */
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback10;

    /**
     * mapBindings walks the inflated root and returns a 19-slot array of views, which the private
     * constructor casts into typed fields.
     */
    public ActivityChooseTimeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityChooseTimeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: id 0 for the Bluetooth client and id 1 for
        // the presenter, matching the updateRegistration calls and the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        // Tags on the root and the bound views are reset to null once the views are located, and
        // setRootTag then associates the root with this binding.
        this.bluetooth.setTag(null);
        this.buttonStartWork.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.openAdminViewButton.setTag(null);
        this.openEmployees.setTag(null);
        this.openHelpViewButton.setTag(null);
        this.promoButtonFinishBackground.setTag(null);
        this.sendLogs.setTag(null);
        this.tabletName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 4);
        mCallback12 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 5);
        mCallback9 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 2);
        mCallback8 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 1);
        mCallback10 = new app.calvalix.timebooklogin.generated.callback.OnClickListener(this, 3);
        // Sets only the 0x200 bit, replacing the all-ones initial value of mDirtyFlags, and
        // schedules the first full bind, which is also the pass that attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Plain assignment rather than OR is enough because 0x200 is part of every mask tested on
        // the snapshot in executeBindings, so finer pending bits add nothing after a full
        // invalidate.
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a lone 0x200 from invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown variable ids return false so the caller can tell the variable is not in this
        // layout; a value of the wrong type for a known id fails its cast with ClassCastException.
        boolean variableSet = true;
        if (BR.bluetoothClient == variableId) {
            setBluetoothClient((app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((app.calvalix.timebooklogin.presenter.ChooseTimePresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBluetoothClient(@Nullable app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib BluetoothClient) {
        // Registering under local id 0 routes the client's property changes to case 0 of
        // onFieldChange; 0x1 then refreshes the icon tint, the only view that depends on the
        // client.
        updateRegistration(0, BluetoothClient);
        this.mBluetoothClient = BluetoothClient;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bluetoothClient);
        // requestRebind schedules executeBindings instead of running it here, so several setter
        // calls in a row are applied in one pass.
        super.requestRebind();
    }
    @Override
    public void setPresenter(@Nullable app.calvalix.timebooklogin.presenter.ChooseTimePresenter Presenter) {
        // Local id 1 ties the presenter's change callbacks to case 1 of onFieldChange; 0x2 is in
        // every presenter mask, so replacing the presenter refreshes all views derived from it.
        updateRegistration(1, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration; returning true tells the base class
        // a rebind is needed, false means the change is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeBluetoothClient((app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib) object, fieldId);
            case 1 :
                return onChangePresenter((app.calvalix.timebooklogin.presenter.ChooseTimePresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBluetoothClient(app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib BluetoothClient, int fieldId) {
        // BR._all means any property may have changed, so the same bit as replacing the client is
        // set.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.bluetoothState) {
            // Only the icon tint depends on bluetoothState, and 0x4 appears only in the tint mask
            // 0x205.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenter(app.calvalix.timebooklogin.presenter.ChooseTimePresenter Presenter, int fieldId) {
        // Each presenter property has its own bit from 0x8 to 0x100 so only the view using it is
        // refreshed; property ids not listed return false and cause no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.adminButtonVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.instructionVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.startSessionButtonVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.endSessionButtonVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.bluetoothIndicatorVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.tabletName) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change that arrives while this pass runs sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int bluetoothClientBluetoothStateBluetoothStateConnectedBluetoothAndroidColorBluetoothConnectedColorBluetoothClientBluetoothStateBluetoothStateConnectingBluetoothAndroidColorBluetoothConnectingColorBluetoothAndroidColorBluetoothFailColor = 0;
        app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib bluetoothClient = mBluetoothClient;
        boolean presenterAdminButtonVisible = false;
        int presenterEndSessionButtonVisibleViewVISIBLEViewINVISIBLE = 0;
        float presenterAdminButtonVisibleFloat08fFloat0f = 0f;
        java.lang.String presenterTabletName = null;
        boolean presenterStartSessionButtonVisible = false;
        int presenterStartSessionButtonVisibleViewVISIBLEViewINVISIBLE = 0;
        int presenterBluetoothIndicatorVisibleViewVISIBLEViewGONE = 0;
        int bluetoothClientBluetoothStateBluetoothStateConnectingBluetoothAndroidColorBluetoothConnectingColorBluetoothAndroidColorBluetoothFailColor = 0;
        boolean presenterBluetoothIndicatorVisible = false;
        boolean bluetoothClientBluetoothStateBluetoothStateConnected = false;
        int presenterInstructionVisibleViewVISIBLEViewINVISIBLE = 0;
        app.calvalix.timebooklogin.presenter.ChooseTimePresenter presenter = mPresenter;
        boolean presenterEndSessionButtonVisible = false;
        boolean presenterInstructionVisible = false;
        app.calvalix.timebooklogin.core.constants.BluetoothState bluetoothClientBluetoothState = null;
        boolean bluetoothClientBluetoothStateBluetoothStateConnectingBoolean = false;

        // 0x205 means client replaced, bluetoothState changed or full rebind. A null client leaves
        // the state null, which is neither Connected nor Connecting, so the icon ends with the
        // failure colour.
        if ((dirtyFlags & 0x205L) != 0) {



                if (bluetoothClient != null) {
                    // read bluetoothClient.bluetoothState
                    bluetoothClientBluetoothState = bluetoothClient.getBluetoothState();
                }


                // read bluetoothClient.bluetoothState == BluetoothState.Connected
                bluetoothClientBluetoothStateBluetoothStateConnected = (bluetoothClientBluetoothState) == (app.calvalix.timebooklogin.core.constants.BluetoothState.Connected);
            if((dirtyFlags & 0x205L) != 0) {
                if(bluetoothClientBluetoothStateBluetoothStateConnected) {
                        // Bits 0x400 and above never reach mDirtyFlags; within this pass they
                        // record which way a condition went, and 0x100000 here asks for the
                        // Connecting test further down.
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
        }
        // 0x3fa covers presenter replaced, any of its six properties changed, or full rebind. Each
        // getter below runs only when its own bit, 0x2 or 0x200 is set; with a null presenter the
        // defaults stay, so buttons go INVISIBLE, the Bluetooth indicator GONE, the admin alpha 0
        // and the text null.
        if ((dirtyFlags & 0x3faL) != 0) {


                if ((dirtyFlags & 0x212L) != 0 && presenter != null) {
                    // read presenter.instructionVisible
                    presenterInstructionVisible = presenter.getInstructionVisible();
                }
                if ((dirtyFlags & 0x242L) != 0 && presenter != null) {
                    // read presenter.endSessionButtonVisible
                    presenterEndSessionButtonVisible = presenter.getEndSessionButtonVisible();
                }
                if ((dirtyFlags & 0x222L) != 0 && presenter != null) {
                    // read presenter.startSessionButtonVisible
                    presenterStartSessionButtonVisible = presenter.getStartSessionButtonVisible();
                }
                if ((dirtyFlags & 0x282L) != 0 && presenter != null) {
                    // read presenter.bluetoothIndicatorVisible
                    presenterBluetoothIndicatorVisible = presenter.getBluetoothIndicatorVisible();
                }
                if ((dirtyFlags & 0x302L) != 0 && presenter != null) {
                    // read presenter.tabletName
                    presenterTabletName = presenter.getTabletName();
                }

            // The admin button is not hidden through visibility: its alpha becomes 0.8 when the
            // flag is true and 0 when false, so it keeps its place in the layout either way.
            if ((dirtyFlags & 0x20aL) != 0) {
                if (presenter != null) {
                    // read presenter.adminButtonVisible
                    presenterAdminButtonVisible = presenter.getAdminButtonVisible();
                }
                    if((dirtyFlags & 0x20aL) != 0) {
                        if(presenterAdminButtonVisible) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }

                    presenterAdminButtonVisibleFloat08fFloat0f = ((presenterAdminButtonVisible) ? (0.8f) : (0f));
            }
            if ((dirtyFlags & 0x212L) != 0) {
                    if((dirtyFlags & 0x212L) != 0) {
                        if(presenterInstructionVisible) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }

                    // INVISIBLE, unlike GONE, keeps the help button's space so the surrounding
                    // layout does not shift; the Bluetooth indicator below uses GONE instead.
                    presenterInstructionVisibleViewVISIBLEViewINVISIBLE = ((presenterInstructionVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x242L) != 0) {
                    if((dirtyFlags & 0x242L) != 0) {
                        if(presenterEndSessionButtonVisible) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }

                    presenterEndSessionButtonVisibleViewVISIBLEViewINVISIBLE = ((presenterEndSessionButtonVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x222L) != 0) {
                    if((dirtyFlags & 0x222L) != 0) {
                        if(presenterStartSessionButtonVisible) {
                                dirtyFlags |= 0x20000L;
                        }
                        else {
                                dirtyFlags |= 0x10000L;
                        }
                    }

                    presenterStartSessionButtonVisibleViewVISIBLEViewINVISIBLE = ((presenterStartSessionButtonVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x282L) != 0) {
                    if((dirtyFlags & 0x282L) != 0) {
                        if(presenterBluetoothIndicatorVisible) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }

                    presenterBluetoothIndicatorVisibleViewVISIBLEViewGONE = ((presenterBluetoothIndicatorVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }


            // Runs only when the state was not Connected. Example: state Connecting gives
            // bluetooth_connecting_color, while state null or any other value gives
            // bluetooth_fail_color.
            if ((dirtyFlags & 0x100000L) != 0) {
                // read bluetoothClient.bluetoothState == BluetoothState.Connecting
                bluetoothClientBluetoothStateBluetoothStateConnectingBoolean = (bluetoothClientBluetoothState) == (app.calvalix.timebooklogin.core.constants.BluetoothState.Connecting);
                    if((dirtyFlags & 0x100000L) != 0) {
                        if(bluetoothClientBluetoothStateBluetoothStateConnectingBoolean) {
                                dirtyFlags |= 0x800000L;
                        }
                        else {
                                dirtyFlags |= 0x400000L;
                        }
                    }

                    bluetoothClientBluetoothStateBluetoothStateConnectingBluetoothAndroidColorBluetoothConnectingColorBluetoothAndroidColorBluetoothFailColor = ((bluetoothClientBluetoothStateBluetoothStateConnectingBoolean) ? (getColorFromResource(bluetooth, R.color.bluetooth_connecting_color)) : (getColorFromResource(bluetooth, R.color.bluetooth_fail_color)));
            }
        if ((dirtyFlags & 0x205L) != 0) {

            // Example: with state Connected the connected colour is chosen directly and the
            // Connecting test above was skipped, because 0x100000 was never set.
            bluetoothClientBluetoothStateBluetoothStateConnectedBluetoothAndroidColorBluetoothConnectedColorBluetoothClientBluetoothStateBluetoothStateConnectingBluetoothAndroidColorBluetoothConnectingColorBluetoothAndroidColorBluetoothFailColor = ((bluetoothClientBluetoothStateBluetoothStateConnected) ? (getColorFromResource(bluetooth, R.color.bluetooth_connected_color)) : (bluetoothClientBluetoothStateBluetoothStateConnectingBluetoothAndroidColorBluetoothConnectingColorBluetoothAndroidColorBluetoothFailColor));
        }
        // VISIBLE or GONE, so a hidden indicator takes no space.
        if ((dirtyFlags & 0x282L) != 0) {

            this.bluetooth.setVisibility(presenterBluetoothIndicatorVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x205L) != 0) {

            // setImageTintList exists from API 21, so below that no tint is applied.
            if (getBuildSdkInt() >= 21) {
                this.bluetooth.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(bluetoothClientBluetoothStateBluetoothStateConnectedBluetoothAndroidColorBluetoothConnectedColorBluetoothClientBluetoothStateBluetoothStateConnectingBluetoothAndroidColorBluetoothConnectingColorBluetoothAndroidColorBluetoothFailColor));
            }
        }
        // The listener objects never change, so they are attached only on a full rebind, and the
        // constructor's invalidateAll makes sure the first pass is one.
        if ((dirtyFlags & 0x200L) != 0) {

            this.buttonStartWork.setOnClickListener(mCallback10);
            this.openEmployees.setOnClickListener(mCallback12);
            this.openHelpViewButton.setOnClickListener(mCallback8);
            this.promoButtonFinishBackground.setOnClickListener(mCallback11);
            this.sendLogs.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x222L) != 0) {

            this.buttonStartWork.setVisibility(presenterStartSessionButtonVisibleViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x20aL) != 0) {

            // View.setAlpha exists from API 11, so the alpha is applied only from that level.
            if (getBuildSdkInt() >= 11) {
                this.openAdminViewButton.setAlpha(presenterAdminButtonVisibleFloat08fFloat0f);
            }
        }
        if ((dirtyFlags & 0x212L) != 0) {

            this.openHelpViewButton.setVisibility(presenterInstructionVisibleViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x242L) != 0) {

            this.promoButtonFinishBackground.setVisibility(presenterEndSessionButtonVisibleViewVISIBLEViewINVISIBLE);
        }
        // 0x302 is the tabletName bit, presenter replaced, or full rebind; a null name is passed
        // through as it stands.
        if ((dirtyFlags & 0x302L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tabletName, presenterTabletName);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number each listener was built with: 1 help view, 2 send logs, 3 start,
        // 4 end, 5 employee list.
        switch(sourceId) {
            case 1: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                app.calvalix.timebooklogin.presenter.ChooseTimePresenter presenter = mPresenter;



                // mPresenter is read at click time, so a click before setPresenter, or after the
                // presenter is set to null, does nothing.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onClickHelpView();
                }
                break;
            }
            // The send-logs button, attached with mCallback9.
            case 2: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                app.calvalix.timebooklogin.presenter.ChooseTimePresenter presenter = mPresenter;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onSendLogs();
                }
                break;
            }
            // The start-work button, attached with mCallback10.
            case 3: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                app.calvalix.timebooklogin.presenter.ChooseTimePresenter presenter = mPresenter;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onClickStartView();
                }
                break;
            }
            // promoButtonFinishBackground, attached with mCallback11, starts the end-session view.
            case 4: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                app.calvalix.timebooklogin.presenter.ChooseTimePresenter presenter = mPresenter;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onClickEndView();
                }
                break;
            }
            // The employees button, attached with mCallback12.
            case 5: {
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                app.calvalix.timebooklogin.presenter.ChooseTimePresenter presenter = mPresenter;



                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onClickEmployeesListView();
                }
                break;
            }
        }
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x200; every
     * read and write happens inside synchronized(this).
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
