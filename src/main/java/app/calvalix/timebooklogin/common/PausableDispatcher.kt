/*
 * Coroutine dispatcher that posts each block to an Android Handler, but while paused holds blocks
 * in a FIFO queue and replays them in order on resume. Every state change is synchronized on the
 * dispatcher, so dispatch cannot interleave with draining the queue.
 */
package app.calvalix.timebooklogin.common

import android.os.Handler

import java.util.LinkedList
import java.util.Queue

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher

class PausableDispatcher(private val handler: Handler) : CoroutineDispatcher() {

    private var isPaused = false
    private val queue: Queue<Runnable> = LinkedList()

    @Synchronized
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        println("dispatch")
        if (isPaused) {
            queue.add(block)
        } else {
            handler.post(block)
        }
    }

    @Synchronized
    fun pause() {
        println("pause")
        isPaused = true
    }

    @Synchronized
    fun resume() {
        println("resume")
        isPaused = false
        runQueue()
    }

    /**
     * The caller must hold the lock, and only resume calls this.
     */
    private fun runQueue() {
        var task: Runnable?
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            task = iterator.next()
            iterator.remove()
            handler.post(task)
        }
    }
}
