/*
 * Builds ViewPager pages from a list of titles: each position's title is both the page title and
 * the argument passed to the creator lambda, and the list's size sets the page count.
 */
package com.calvalix.componentslibrary.list.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SimpleViewPagerAdapter(
    private val mFragmentTitleList: List<String>,
    private val mFragmentCreator: (titleFragment: String) -> Fragment,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int) = mFragmentCreator.invoke(mFragmentTitleList[position])
    override fun getCount() = mFragmentTitleList.size

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
