/*
 * Wraps a data-binding object as a RecyclerView view holder around its root view.
 */
package com.calvalix.componentslibrary.list.models

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class Holder<T : ViewDataBinding>(bind: T) : RecyclerView.ViewHolder(bind.root) {
    val binding = bind
}
