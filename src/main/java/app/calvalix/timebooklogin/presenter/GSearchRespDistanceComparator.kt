/*
 * Orders GSearchResp items by ascending distance; both arguments are cast, so any other element
 * type throws ClassCastException.
 */
package app.calvalix.timebooklogin.presenter

import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp
import kotlin.comparisons.compareValues

class GSearchRespDistanceComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as GSearchResp).distance, (b as GSearchResp).distance)
    }
}
