/*
 * Holds a binding lambda and forwards each bind call to it, returning the lambda's Int result.
 */
package com.calvalix.componentslibrary.list.models

import androidx.databinding.ViewDataBinding

class HolderBinder<TData, THolder : ViewDataBinding>(binder : (data: TData, holder: Holder<THolder>) -> Int){

    private val mBinder = binder

    fun bind(data: TData, holder: Holder<THolder>): Int {
        return mBinder(data, holder)
    }
}
