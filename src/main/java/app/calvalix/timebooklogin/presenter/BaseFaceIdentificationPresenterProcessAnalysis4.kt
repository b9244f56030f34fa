package app.calvalix.timebooklogin.presenter

/**
 * Ignores its input and always yields "; ", so a joinToString transform gives one separator per
 * element.
 */
internal object BaseFaceIdentificationPresenterProcessAnalysis4 : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return "; "
    }
}
