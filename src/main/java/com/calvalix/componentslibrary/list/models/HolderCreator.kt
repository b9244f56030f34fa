/*
 * Holds a factory lambda that builds a Holder for a parent ViewGroup, and create simply invokes
 * it.
 */
package com.calvalix.componentslibrary.list.models

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding

class HolderCreator<T : ViewDataBinding>(creator: (p: ViewGroup) -> Holder<T>) {

    private val holderCreator = creator

    fun create(parent: ViewGroup): Holder<T> {
        return holderCreator(parent)
    }

}
