/*
 * Lets a RecyclerView reorder items by vertical drag through the header adapter's swap. The one
 * move from position 1 onto position 0 is refused, and swiping is turned off.
 */
package com.calvalix.componentslibrary.list.recyclerview.draghelpers

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.calvalix.componentslibrary.list.recyclerview.adapters.HeaderRecyclerViewAdapter

class HeaderAdapterDragHelper(
    private val mAdapter: HeaderRecyclerViewAdapter<*>
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0){

    /**
     * Drag never starts on long press, so the caller must start it itself, for example with
     * ItemTouchHelper.startDrag.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {
        if(viewHolder.adapterPosition == 1 && target.adapterPosition == 0) // because we need keep first element on it's position
            return false

        mAdapter.swap(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }
}
