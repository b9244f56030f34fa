/*
 * Declares one method, initialize, which returns a kotlinx.coroutines Job.
 */
package app.calvalix.timebooklogin.common.interfaces

import kotlinx.coroutines.Job

interface IAsyncInitializeble {
    fun initialize(): Job
}
