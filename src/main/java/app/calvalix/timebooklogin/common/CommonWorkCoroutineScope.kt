/*
 * One process-wide coroutine scope, reached only through instance() because the constructor is
 * private, runs its coroutines on a fixed pool of ten threads.
 */
package app.calvalix.timebooklogin.common

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newFixedThreadPoolContext

class CommonWorkCoroutineScope private constructor() : CoroutineScope {

    companion object {
        private val mInstance: CommonWorkCoroutineScope = CommonWorkCoroutineScope()

        fun instance() : CommonWorkCoroutineScope = mInstance
    }

    override val coroutineContext: CoroutineContext =
            newFixedThreadPoolContext(10, "UserRepositoryContext")

}
