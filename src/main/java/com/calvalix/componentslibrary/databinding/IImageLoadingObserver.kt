/*
 * Declares one callback method that receives a boolean loading flag.
 */
package com.calvalix.componentslibrary.databinding

interface IImageLoadingObserver {
    fun setIsLoading(loading: Boolean)
}
