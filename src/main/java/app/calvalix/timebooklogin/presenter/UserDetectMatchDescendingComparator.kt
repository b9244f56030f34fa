/*
 * Sorts UserDetect items by match, highest first, since b is compared before a: 0.9 precedes 0.4.
 */
package app.calvalix.timebooklogin.presenter

import app.calvalix.timebooklogin.core.camera.visionlabs.UserDetect
import kotlin.comparisons.compareValues

class UserDetectMatchDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as UserDetect).match, (a as UserDetect).match)
    }

}
