/*
 * Maps any string to the separator "; ", ignoring its argument.
 */
package app.calvalix.timebooklogin.presenter

internal object SemicolonSeparatorTransform : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return "; "
    }
}
