package com.calvalix.componentslibrary.activites

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import rx.functions.Action0

/**
 * Shows one fragment at a time in a single container; every transaction tags its fragment with
 * ROOT_FRAGMENT_TAG, so lookups by that tag find the current root fragment.
 */
abstract class OneRootFragmentActivity : AppCompatActivity() {
    val ROOT_FRAGMENT_TAG = "ROOT_FRAGMENT_TAG"

    @IdRes
    protected abstract fun getRootFragmentPlaceHolderId(): Int

    protected abstract fun setRootFragmentPlaceHolderId(@IdRes placeHolderId: Int)

    /**
     * Holds at most one pending fragment change; a newer showInRoot or removeFragment overwrites
     * it, so only the latest request runs.
     */
    private var mFragmentChangeAction0: Action0? = null
    private var mActivityInResumedState = false

    override fun onResume() {
        super.onResume()
        mActivityInResumedState = true
        // Runs the change that was queued while paused, so a fragment requested in the background
        // appears once the activity is visible.
        mFragmentChangeAction0?.call()
    }

    override fun onPause() {
        super.onPause()
        mActivityInResumedState = false
    }

    abstract fun prepareActivityForFragmentChange()

    /**
     * Use this function to show a fragment (Doesn't matter where from), in the root view of the activity
     * If the activity is not in the resume state, it will wait until it is
     * Always reusing the same Fragment container view hence making only one fragment
     * at a time as the root view
     *
     * @param pendingFragment The fragment to show in the root view
     * @param addCurrentToBackStack When false, the transaction is added to the back stack
     */
    fun showInRoot(pendingFragment: Fragment, addCurrentToBackStack: Boolean) {
        // The action is stored before the resumed check, so a call made while paused is kept and
        // replayed by onResume.
        initializeShowAction(pendingFragment, addCurrentToBackStack)
        if (mActivityInResumedState) {
            prepareActivityForFragmentChange()
            mFragmentChangeAction0?.call()
        }
    }

    private fun initializeShowAction(pendingFragment: Fragment, addCurrentToBackStack: Boolean) {
        mFragmentChangeAction0 = Action0 {
           runOnUiThread {
                // Re-checked inside the posted block because the activity may pause between
                // posting and running; the action then stays queued for the next onResume.
                if (!mActivityInResumedState) {
                    return@runOnUiThread
                }
                try {
                    val transaction = supportFragmentManager.beginTransaction()

                    //Hiding last event, not removing for fast process
                    val prev = supportFragmentManager.findFragmentByTag(ROOT_FRAGMENT_TAG)
                    // Null on the first call, when the container has no tagged fragment yet.
                    if (prev != null) {
                        transaction.hide(prev)
                    }

                    //Making the transaction
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(getRootFragmentPlaceHolderId(), pendingFragment, ROOT_FRAGMENT_TAG);
                    // The flag is inverted: false adds the transaction to the back stack, true
                    // leaves it off.
                    if (!addCurrentToBackStack) {
                        transaction.addToBackStack(ROOT_FRAGMENT_TAG);
                    }
                    // State loss is allowed because the action may run just after
                    // onSaveInstanceState; any failure is printed and does not crash.
                    transaction.commitAllowingStateLoss();
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Cleared after running so a later onResume does not show the same fragment again.
                mFragmentChangeAction0 = null
            }
        }
    }

    /**
     * Removing that specific fragment from the stack
     * If the activity is not in the resume state, the removal waits until it is
     *
     * @param removedFragment The fragment to remove
     *
     */
    fun removeFragment(removedFragment: Fragment) {
        // Drops any pending show so it cannot replace the removal once the activity resumes.
        mFragmentChangeAction0 = null
        runOnUiThread {
            if (mActivityInResumedState) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(removedFragment)
                    .commitAllowingStateLoss()
            } else {
                // While paused, the removal is queued and runs from onResume; like the show
                // action, this queued action is cleared after it runs.
                mFragmentChangeAction0 = Action0 {
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .remove(removedFragment)
                        .commitAllowingStateLoss()
                    mFragmentChangeAction0 = null
                }
            }
        }
    }

    /**
     * True if the back press was handled already and nothing else should be done
     */
    abstract fun executeBackPressAction(): Boolean

    /**
     * True if the fragment is the top one, in which case a back press finishes the activity
     *
     * @param currentFragment Currently at the root bg view
     */
    abstract fun isTopFragment(currentFragment: Fragment): Boolean

    /**
     * If its not the top fragment then removing that specific fragment
     * Otherwise assume there are no more fragments (should never get here actually)
     */
    override fun onBackPressed() {
        // Subclasses get the first chance; true stops all default handling.
        if (executeBackPressAction()) {
            return
        }
        val currentFragment = supportFragmentManager.findFragmentByTag(ROOT_FRAGMENT_TAG)
        if (currentFragment != null && !isTopFragment(currentFragment)) {

            // Tagged fragment is non-null here, so the !! lookups below hold; it is removed and
            // the back stack popped to restore the previous entry.
            if (supportFragmentManager.backStackEntryCount >= 1) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                    .hide(supportFragmentManager.findFragmentByTag(ROOT_FRAGMENT_TAG)!!)
                    .remove(supportFragmentManager.findFragmentByTag(ROOT_FRAGMENT_TAG)!!)
                    .commitAllowingStateLoss()
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        } else {
            // No tagged fragment, or the top one: the back press closes the activity.
            finish()
        }
    }
}
