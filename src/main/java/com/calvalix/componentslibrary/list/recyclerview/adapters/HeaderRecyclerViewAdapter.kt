/*
 * Shows a CustomObservableList of models in a RecyclerView, with an optional header row at adapter
 * position 0 and an optional footer row after the last item. Subclasses create and bind the three
 * row kinds, and this class converts between adapter positions and list indices by one when a
 * header is shown. onResume and onPause must be called in pairs: the first attaches the
 * ItemTouchHelper and subscribes to list changes, and the second undoes both. List change events
 * are shifted into adapter positions and posted to the RecyclerView.
 */
package com.calvalix.componentslibrary.list.recyclerview.adapters

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.databinding.ObservableList
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.calvalix.componentslibrary.R
import com.calvalix.componentslibrary.list.models.CustomObservableList
import com.calvalix.componentslibrary.list.recyclerview.draghelpers.HeaderAdapterDragHelper

import rx.functions.Action1

abstract class HeaderRecyclerViewAdapter<TModelType>(
        private val mList: CustomObservableList<TModelType>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only by onResume and cleared by onPause. While it is null, list callbacks post nothing
     * and enter animations are skipped.
     */
    protected var mRecyclerView: RecyclerView? = null
        private set
    /**
     * setHasHeader changes this flag without any notify call, unlike setHasFooter.
     */
    private var mHasHeader: Boolean = false
    private var mHasFooter: Boolean = false

    protected var animationEnable: Boolean = false
    /**
     * Highest adapter position animated so far. It only grows, so rows scrolled back into view do
     * not replay the animation.
     */
    private var lastAnimatedPosition: Int = 0
    private var mDragHelper: ItemTouchHelper? = null
    /**
     * Each read builds a new Action1 that forwards the holder to the ItemTouchHelper's startDrag.
     */
    protected val onDragItemAction: Action1<RecyclerView.ViewHolder>
        get() = Action1<RecyclerView.ViewHolder> { viewHolder -> mDragHelper?.startDrag(viewHolder) }

    private val mOnListChangedCallback: ObservableList.OnListChangedCallback<CustomObservableList<*>>

    init {
        // HeaderAdapterDragHelper receives this adapter. The helper is built here, but it reaches
        // a RecyclerView only when onResume attaches it.
        val callback = HeaderAdapterDragHelper(this)
        this.mDragHelper = ItemTouchHelper(callback)
        this.mOnListChangedCallback = createOnListChangedCallback()
    }

    /**
     * Notifies before updating the flag, and only when it changes. On insert, itemCount still
     * excludes the footer, so the new footer lands at the old count; on removal it still includes
     * it, so the last position is removed.
     */
    fun setHasFooter(hasFooter: Boolean) {
        if (hasFooter == mHasFooter) return
        if (hasFooter) {
            notifyItemInserted(itemCount)
        } else {
            notifyItemRemoved(itemCount - 1)
        }
        mHasFooter = hasFooter
    }

    fun setHasHeader(hasHeader: Boolean) {
        this.mHasHeader = hasHeader
    }

    open fun onResume(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        mDragHelper?.attachToRecyclerView(recyclerView)
        // notifyDataSetChanged then refreshes every row, because list changes made while paused
        // were not forwarded.
        mList.addOnListChangedCallback(mOnListChangedCallback)
        notifyDataSetChanged()
    }

    /**
     * The drag helper is detached from the RecyclerView; onResume attaches it again.
     */
    open fun onPause() {
        // Unsubscribing first means later list changes post no notifications to a RecyclerView
        // that is being released.
        mList.removeOnListChangedCallback(mOnListChangedCallback)
        mDragHelper?.attachToRecyclerView(null)
        mRecyclerView = null
    }

    protected abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    protected abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)

    protected abstract fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder)

    protected abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    protected abstract fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    protected abstract fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            isHeaderPosition(position) -> onBindHeaderViewHolder(holder)
            // isFooterPosition is also true for the last item when there is no footer, so the
            // hasFooter guard sends that row to item binding.
            isFooterPosition(position) && hasFooter() -> onBindFooterViewHolder(holder)
            else -> {
                // With a header, adapter position 3 binds list index 2.
                var itemPosition = position
                if (hasHeader()) {
                    itemPosition -= 1
                }
                onBindItemViewHolder(holder, itemPosition)
            }
        }
        // The adapter position, including the header, is compared with lastAnimatedPosition.
        if (animationEnable) runEnterAnimation(holder.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> onCreateHeaderViewHolder(parent, viewType)
            // getItemViewType reports TYPE_FOOTER for the last item when no footer is shown. For 3
            // items plus a header, position 3 gets TYPE_FOOTER, so this falls back to an item
            // holder.
            TYPE_FOOTER -> if (hasFooter()) {
                onCreateFooterViewHolder(parent, viewType)
            } else {
                onCreateItemViewHolder(parent, viewType)
            }
            else -> onCreateItemViewHolder(parent, viewType)
        }
    }

    protected fun isFooterPosition(position: Int): Boolean {
        // For 3 items with a header and a footer, the index is 2 + 1 + 1 = 4, which is itemCount -
        // 1.
        var index = mList.size - 1
        if (hasHeader()) {
            index += 1
        }
        if (hasFooter()) {
            index += 1
        }
        return position == index
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return hasHeader() && position == 0
    }

    override fun getItemCount(): Int {
        var size = mList.size
        if (hasHeader()) {
            size += 1
        }
        if (hasFooter()) {
            size += 1
        }
        return size
    }

    private fun hasFooter(): Boolean {
        return mHasFooter
    }

    private fun hasHeader(): Boolean {
        return mHasHeader
    }

    /**
     * Positions are adapter positions. With a header, adapter positions 2 and 3 swap list indices
     * 1 and 2.
     */
    fun swap(firstPosition: Int, secondPosition: Int) {
        if (mHasHeader) {
            mList.swap(firstPosition - 1, secondPosition - 1)
        } else {
            mList.swap(firstPosition, secondPosition)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderPosition(position) -> TYPE_HEADER
            isFooterPosition(position) -> TYPE_FOOTER
            else -> TYPE_ITEM
        }
    }

    /**
     * Creates and returns the `OnListChangedCallback` for the `ObservableList` of items in
     * this adapter.
     *
     * @return The `OnListChangedCallback` on the `ObservableList` of items in this adapter.
     */
    private fun createOnListChangedCallback(): ObservableList.OnListChangedCallback<CustomObservableList<*>> {
        // Each event is posted to the RecyclerView, so the notify runs on a later pass of its
        // message queue rather than during the list mutation. When a header is shown, list
        // positions gain one. For example, a removal at list index 0 notifies adapter position 1.
        return object : ObservableList.OnListChangedCallback<CustomObservableList<*>>() {
            override fun onChanged(list: CustomObservableList<*>) {
                println(" devtrace notifyDataSetChanged trackCount" + list.size + " from ")
                mRecyclerView?.post { notifyDataSetChanged() }
            }

            override fun onItemRangeChanged(list: CustomObservableList<*>, positionStart: Int,
                                            itemCount: Int) {
                mRecyclerView?.post { notifyItemRangeChanged(if (mHasHeader) positionStart + 1 else positionStart, itemCount) }
            }

            override fun onItemRangeInserted(list: CustomObservableList<*>, positionStart: Int,
                                             itemCount: Int) {
                println(" devtrace notifyItemRangeInserted trackCount" + list.size + " from " + (if (mHasHeader) positionStart + 1 else positionStart) + " itemCount " + itemCount)
                mRecyclerView?.post { notifyItemRangeInserted(if (mHasHeader) positionStart + 1 else positionStart, itemCount) }
            }

            override fun onItemRangeMoved(list: CustomObservableList<*>, fromPosition: Int,
                                          toPosition: Int, itemCount: Int) {
                mRecyclerView?.post {
                    println(" devtrace notifyItemMoved trackCount" + list.size + " from " +
                            (if (mHasHeader) fromPosition + 1 else fromPosition) + " to " +
                            (if (mHasHeader) toPosition + 1 else toPosition))
                    notifyItemMoved(if (mHasHeader) fromPosition + 1 else fromPosition, if (mHasHeader) toPosition + 1 else toPosition)
                }
            }

            override fun onItemRangeRemoved(list: CustomObservableList<*>, positionStart: Int,
                                            itemCount: Int) {
                mRecyclerView?.post {
                    println(" devtrace notifyItemRangeRemoved trackCount" + list.size + " from " + (if (mHasHeader) positionStart + 1 else positionStart) + " itemCount " + itemCount)
                    notifyItemRangeRemoved(if (mHasHeader) positionStart + 1 else positionStart, itemCount)
                }
            }
        }
    }

    private fun runEnterAnimation(view: View, position: Int) {
        // Only positions beyond the highest one animated so far are animated, so a row appearing
        // above an animated one never gets an enter animation.
        if (position > lastAnimatedPosition) {
            try {
                // Without a context, the method returns before recording the position, so that row
                // can still animate later.
                if (mRecyclerView?.context == null) {
                    return
                }
                lastAnimatedPosition = position
                view.setAnimation(AnimationUtils.loadAnimation(mRecyclerView?.context, R.anim.item_animation_fall_down))
                view.animate()
                        .start()
            } catch (e: Exception) {
                // Failures while loading or starting the animation are printed and swallowed, so
                // binding still completes.
                e.printStackTrace()
            }

        }
    }

    fun updateList(updatedList: List<TModelType>) {
        // The set operations compare models by equality, and duplicates collapse. Together the two
        // subtractions leave newItems as the models of updatedList that are not in mList.
        val ignoredItems = updatedList.intersect(mList)
        val newItems = updatedList.subtract(mList.intersect(ignoredItems))
        // For mList [a, b, c] and updatedList [b, c, d], a is removed and d is appended. b and c
        // keep their current order, whatever their order in updatedList.
        val removedItems = mList.subtract(updatedList)
        // Removals run before additions, so each list change event refers to indices in the list
        // as it stands at that moment.
        for (removeModel in removedItems) {
            mList.remove(removeModel)
        }
        for (newModel in newItems) {
            mList.add(newModel)
        }
    }

    companion object {
        /**
         * The three view types are distinct negative values, and onCreateViewHolder and
         * getItemViewType both rely on them to tell header, item and footer rows apart.
         */
        @Deprecated("")
        private val TYPE_HEADER = -2
        @Deprecated("")
        private val TYPE_ITEM = -1
        @Deprecated("")
        private val TYPE_FOOTER = -3
    }
}
