package app.calvalix.timebooklogin.generated.callback;

/**
 * Click listener that the bindings create once per clickable view; the source id tells the
 * binding's _internalCallbackOnClick which view was clicked.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
    /**
     * The same listener serves every clickable view; mSourceId is what the binding switches on to
     * tell them apart.
     */
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId , callbackArg_0);
    }
    public interface Listener {
        /**
         * sourceId is the id the binding gave this view when it built the listener.
         */
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
