/*
 * Connects an observable model list to a RecyclerView, building holders through a HolderCreator
 * and filling them through a HolderBinder. Between onResume and onPause, the adapter listens for
 * list changes and reposts each one to the RecyclerView as the matching notify call. updateList
 * clears and refills the model through its noNotify methods, then refreshes every row at once.
 * When animationEnable is set, a row bound at a position above the highest one animated so far
 * gets a fall-down animation.
 */
package com.calvalix.componentslibrary.list.recyclerview.adapters

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.databinding.ObservableList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.calvalix.componentslibrary.R
import com.calvalix.componentslibrary.list.models.CustomObservableList
import com.calvalix.componentslibrary.list.models.Holder
import com.calvalix.componentslibrary.list.models.HolderBinder
import com.calvalix.componentslibrary.list.models.HolderCreator

open class Adapter<TBindignType : ViewDataBinding, TModelType>
(
    private val mHolderCreator: HolderCreator<TBindignType>,
    private val mBinder: HolderBinder<TModelType, TBindignType>,
    model: CustomObservableList<TModelType>,
    private val mItemComparator: (a: TModelType, b: TModelType) -> Boolean,
    private val mContentComparator: (a: TModelType, b: TModelType) -> Boolean
) : RecyclerView.Adapter<Holder<TBindignType>>() {
    var animationEnable = false

    /**
     * Starts at 0, so with the strict check in runEnterAnimation, animation begins at position 1.
     */
    private var lastAnimatedPosition = 0

    /**
     * Each change is posted to the RecyclerView instead of being notified directly. When no
     * RecyclerView is attached, before onResume or after onPause, the change is dropped.
     */
    private val mCallback = object : ObservableList.OnListChangedCallback<ObservableList<TModelType>>() {
        override fun onChanged(sender: ObservableList<TModelType>) {
            mRecyclerView?.post { notifyDataSetChanged() }
        }

        override fun onItemRangeMoved(sender: ObservableList<TModelType>, fromPosition: Int, toPosition: Int, itemCount: Int) {
            mRecyclerView?.post { notifyItemMoved(fromPosition, toPosition) }
        }

        override fun onItemRangeRemoved(sender: ObservableList<TModelType>, positionStart: Int, itemCount: Int) {
            mRecyclerView?.post { notifyItemRangeRemoved(positionStart, itemCount) }
        }

        override fun onItemRangeChanged(sender: ObservableList<TModelType>, positionStart: Int, itemCount: Int) {
            mRecyclerView?.post { notifyItemRangeChanged(positionStart, itemCount) }
        }

        override fun onItemRangeInserted(sender: ObservableList<TModelType>, positionStart: Int, itemCount: Int) {
            mRecyclerView?.post { notifyItemRangeInserted(positionStart, itemCount) }
        }
    }

    val model = model

    override fun getItemCount() = model.count()

    override fun onBindViewHolder(holder: Holder<TBindignType>, position: Int) {
        // The Int that the binder returns is ignored here.
        mBinder.bind(model[position], holder)
        if (animationEnable)
            runEnterAnimation(holder.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = mHolderCreator.create(parent)

    private var mRecyclerView: RecyclerView? = null

    /**
     * Stores the RecyclerView used for posting changes and loading animations, then registers the
     * list callback, so list changes reach the view only after this call.
     */
    fun onResume(context: RecyclerView) {
        mRecyclerView = context
        model.addOnListChangedCallback(mCallback)
    }

    /**
     * Unregisters the callback before dropping the RecyclerView. Notify calls already posted still
     * run, but no new ones are posted.
     */
    fun onPause() {
        model.removeOnListChangedCallback(mCallback)
        mRecyclerView = null
    }

    /**
     * The whole list is refreshed with one notifyDataSetChanged call. For example, replacing 3
     * items with 5 rebinds every row instead of sending separate removal and insertion notices.
     */
    fun updateList(updatedList: List<TModelType>) {
        model.noNotifyClear()
        model.noNotifyAddAll(updatedList)
        notifyDataSetChanged()
    }

    private fun runEnterAnimation(view: View, position: Int) {
        try {
            // Without an attached RecyclerView there is no context to load the animation from, so
            // nothing is animated.
            mRecyclerView ?: return
            mRecyclerView?.context ?: return

            // For example, binding positions 1, 2 and 3 animates each one once. Scrolling back to
            // 2 does not animate it again, since 2 is not above 3.
            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position
                view.animation = AnimationUtils.loadAnimation(mRecyclerView?.context, R.anim.item_animation_fall_down)
                view.animate().start()
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }
}
