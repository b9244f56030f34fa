/*
 * Integer codes zero through four for begin, end, combined and automatic variants.
 */
package app.calvalix.timebooklogin.core.constants

object AppType {
    const val BEGIN_AND_END_TYPE = 0
    const val BEGIN_TYPE = 1
    const val END_TYPE = 2
    const val AUTO_BEGIN_TYPE = 3
    const val AUTO_END_TYPE = 4
}
