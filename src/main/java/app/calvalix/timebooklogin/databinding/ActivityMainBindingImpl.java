/*
 * Binds the main camera screen's views one way to a BaseFaceIdentificationPresenter. Presenter
 * booleans set the visibility of the black view, the scanning mask and the static progress view,
 * and the admin button's alpha. An int type picks the flip-camera image, and a debug string fills
 * the log text. Presenter notifications set bits in mDirtyFlags: 0x1 presenter, 0x2
 * scannerViewVisible, 0x4 blackViewVisible, 0x8 adminButtonVisible, 0x10 type, 0x20 debugLog, 0x40
 * staticProgressVisible and 0x80 full rebind. executeBindings copies and clears these under a lock
 * and updates only the views whose mask matches. Two click callbacks, ids 1 and 2, send the logs
 * and admin clicks to the presenter.
 */
package app.calvalix.timebooklogin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.calvalix.timebooklogin.BR;
import app.calvalix.timebooklogin.R;
import app.calvalix.timebooklogin.generated.callback.OnClickListener;

/**
 * Receives both button clicks through _internalCallbackOnClick, which tells them apart by
 * sourceId.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 8 to 17 are views found by id that carry no bound expressions. They are only handed to
     * the base constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline_horizontal_center, 8);
        sViewsWithIds.put(R.id.guideline_vertical_center, 9);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.preview3, 10);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.preview, 11);
        sViewsWithIds.put(R.id.calvalix_logo, 12);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.step_progress, 13);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.testImage, 14);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.testText, 15);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.overlay, 16);
        sViewsWithIds.put(app.calvalix.self.timebooklogin.R.id.dontmove, 17);
    }
    // views
    @NonNull
    private final android.view.View blackView;
    /**
     * Click callback with sourceId 2; it is attached to admin on a full rebind.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Click callback with sourceId 1; it is attached to logs on a full rebind.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the size of the bindings array, covering slots 0 to 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, which is only the presenter. bindings[2] is
        // not passed here; it is kept below as blackView.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ImageView) bindings[16]
            , (app.calvalix.timebooklogin.view.AutoFitTextureView) bindings[11]
            , (android.view.SurfaceView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (app.calvalix.timebooklogin.view.ScannerOverlay) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (com.kofigyan.stateprogressbar.StateProgressBar) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageButton) bindings[12]
            );
        this.admin.setTag(null);
        this.flipCam.setTag(null);
        this.livelinessLog.setTag(null);
        this.logs.setTag(null);
        // blackView is held in this class because the base constructor takes no argument for slot
        // 2. executeBindings needs it for visibility updates.
        this.blackView = (android.view.View) bindings[2];
        this.blackView.setTag(null);
        this.root.setTag(null);
        this.scanningMask.setTag(null);
        this.staticProgress.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        // Sets only 0x80, which every mask in executeBindings includes, so the first pass writes
        // all values and attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 alone is enough because masks 0x89, 0xc1, 0xa1, 0x83, 0x85 and 0x91 all
                // contain it.
                mDirtyFlags = 0x80L;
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
        // Only presenter is accepted; any other id returns false.
        boolean variableSet = true;
        // presenter
        if (BR.presenter == variableId) {
            setPresenter((app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter Presenter) {
        // Observes the new presenter as local field 0, so its property notifications arrive in
        // onFieldChange.
        updateRegistration(0, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // 0x1 is in every property mask, so a new presenter rereads all six properties.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0 is observed; other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresenter(app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter Presenter, int fieldId) {
        // _all means any property may have changed, so the presenter bit is set, which refreshes
        // everything.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // scannerViewVisible
        else if (fieldId == BR.scannerViewVisible) {
            synchronized(this) {
                    // Each property sets its own bit so that only its block rereads. For example,
                    // scannerViewVisible sets 0x2, which only mask 0x83 contains, so only
                    // scanningMask's visibility is updated.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // blackViewVisible
        else if (fieldId == BR.blackViewVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // adminButtonVisible
        else if (fieldId == BR.adminButtonVisible) {
            synchronized(this) {
                    // 0x8 is only in mask 0x89, which drives admin's alpha.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // type
        else if (fieldId == BR.type) {
            synchronized(this) {
                    // 0x10 is only in mask 0x91, which picks the flip-camera drawable.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // debugLog
        else if (fieldId == BR.debugLog) {
            synchronized(this) {
                    // 0x20 is only in mask 0xa1, the log text.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // staticProgressVisible
        else if (fieldId == BR.staticProgressVisible) {
            synchronized(this) {
                    // 0x40 is only in mask 0xc1, the static progress visibility.
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // Unknown properties return false, so no rebind is queued.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so changes that arrive during binding are
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean presenterScannerViewVisible = false;
        java.lang.String presenterDebugLog = null;
        boolean presenterBlackViewVisible = false;
        int presenterType = 0;
        boolean presenterStaticProgressVisible = false;
        // Read once for the whole pass. With a null presenter every boolean stays false, type
        // stays 0 and debugLog stays null. The views then go INVISIBLE, the admin alpha becomes 0
        // and the start image is shown.
        app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter presenter = mPresenter;
        boolean presenterAdminButtonVisible = false;
        float presenterAdminButtonAlpha = 0;
        int presenterStaticProgressVisibility = 0;
        int presenterScannerViewVisibility = 0;
        int presenterBlackViewVisibility = 0;
        android.graphics.drawable.Drawable flipCamDrawable = null;


        // 0xff spans every input bit. Each block below tests its property's bit together with 0x1
        // and 0x80.
        if ((dirtyFlags & 0xffL) != 0) {


            // Alpha is 0.8 when adminButtonVisible is true and 0 when it is false, so the admin
            // button is faded out rather than hidden.
            if ((dirtyFlags & 0x89L) != 0) {

                    if (presenter != null) {
                        // read presenter.adminButtonVisible
                        presenterAdminButtonVisible = presenter.getAdminButtonVisible();
                    }
                if((dirtyFlags & 0x89L) != 0) {
                    if(presenterAdminButtonVisible) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                // read presenter.adminButtonVisible ? 0.8f : 0f
                presenterAdminButtonAlpha = ((presenterAdminButtonVisible) ? (0.8f) : (0.0f));
            }
            // When false, the view is set to INVISIBLE, not GONE, so it keeps its layout space.
            // The scanner and black view blocks below do the same.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (presenter != null) {
                        // read presenter.staticProgressVisible
                        presenterStaticProgressVisible = presenter.getStaticProgressVisible();
                    }
                if((dirtyFlags & 0xc1L) != 0) {
                    if(presenterStaticProgressVisible) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                // read presenter.staticProgressVisible ? View.VISIBLE : View.INVISIBLE
                presenterStaticProgressVisibility = ((presenterStaticProgressVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // debugLog is passed on as is, null included.
            if ((dirtyFlags & 0xa1L) != 0) {

                    if (presenter != null) {
                        // read presenter.debugLog
                        presenterDebugLog = presenter.getDebugLog();
                    }
            }
            if ((dirtyFlags & 0x83L) != 0) {

                    if (presenter != null) {
                        // read presenter.scannerViewVisible
                        presenterScannerViewVisible = presenter.getScannerViewVisible();
                    }
                if((dirtyFlags & 0x83L) != 0) {
                    if(presenterScannerViewVisible) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // read presenter.scannerViewVisible ? View.VISIBLE : View.INVISIBLE
                presenterScannerViewVisibility = ((presenterScannerViewVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x85L) != 0) {

                    if (presenter != null) {
                        // read presenter.blackViewVisible
                        presenterBlackViewVisible = presenter.getBlackViewVisible();
                    }
                if((dirtyFlags & 0x85L) != 0) {
                    if(presenterBlackViewVisible) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                // read presenter.blackViewVisible ? View.VISIBLE : View.INVISIBLE
                presenterBlackViewVisibility = ((presenterBlackViewVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // type defaults to 0 when there is no presenter, so the start drawable is chosen in
            // that case.
            if ((dirtyFlags & 0x91L) != 0) {

                    if (presenter != null) {
                        // read presenter.type
                        presenterType = presenter.getType();
                    }


                    // type 0 shows the start button, any other the finish button
                    boolean presenterTypeIsStart = (presenterType) == (0);
                if((dirtyFlags & 0x91L) != 0) {
                    if(presenterTypeIsStart) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                    // AppCompatResources.getDrawable is used so vector drawables also load on
                    // older platform versions. The drawable is resolved with flipCam's context.
                    flipCamDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.flipCam.getContext(), presenterTypeIsStart ? R.drawable.promo_button_start_foreground : R.drawable.promo_button_finish_foregraund);
            }
        }
        if ((dirtyFlags & 0x89L) != 0) {

            // View.setAlpha exists from API 11. On lower builds the alpha is not applied.
            if (getBuildSdkInt() >= 11) {

                this.admin.setAlpha(presenterAdminButtonAlpha);
            }
        }
        // The listeners never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x80L) != 0) {

            this.admin.setOnClickListener(mCallback2);
            this.logs.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            this.flipCam.setImageDrawable(flipCamDrawable);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            // setText skips identical text, so repeated debugLog notifications with the same
            // string leave the view alone.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.livelinessLog, presenterDebugLog);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            this.blackView.setVisibility(presenterBlackViewVisibility);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            this.scanningMask.setVisibility(presenterScannerViewVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.staticProgress.setVisibility(presenterStaticProgressVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter
        app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter presenter = mPresenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;

        // sourceId picks the button: 2 is admin through mCallback2 and 1 is logs through
        // mCallback1. Any other id does nothing.
        switch(sourceId) {
            case 2: {
                // presenter
                app.calvalix.timebooklogin.presenter.BaseFaceIdentificationPresenter presenter1 = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull1 = false;



                // A click with no presenter set is ignored. The logs case below applies the same
                // null check.
                presenterJavaLangObjectNull1 = (presenter1) != (null);
                if (presenterJavaLangObjectNull1) {



                    presenter1.onAdminClick();
                }
                break;
            }
            case 1: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.onLogsClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
