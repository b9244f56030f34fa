/*
 * Supplies two lists and two comparison lambdas to DiffUtil.Callback, so DiffUtil can compute the
 * changes from source (the old list) to dest (the new list). itemComparator decides whether two
 * items are the same item. contentComparator, asked only for such pairs, decides whether they need
 * rebinding.
 */
package com.calvalix.componentslibrary.list.recyclerview.adapters

import androidx.recyclerview.widget.DiffUtil

class DiffCallback<I>(private val source: List<I>, private val dest: List<I>, private val itemComparator: (I, I) -> Boolean, private val contentComparator: (I, I) -> Boolean) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return itemComparator(source[oldItemPosition], dest[newItemPosition])
    }

    override fun getOldListSize(): Int {
        return source.size
    }

    override fun getNewListSize(): Int {
        return dest.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return contentComparator(source[oldItemPosition], dest[newItemPosition])
    }
}
