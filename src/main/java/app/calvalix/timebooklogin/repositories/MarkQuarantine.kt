/*
 * Holds a process-wide, in-memory set of mark ids, backed by a concurrent map for use across
 * threads; add and remove report whether the set changed.
 */
package app.calvalix.timebooklogin.repositories

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object MarkQuarantine {

    private val ids = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    fun add(id: Long): Boolean {
        return ids.add(id)
    }

    fun contains(id: Long): Boolean {
        return ids.contains(id)
    }

    fun remove(id: Long): Boolean {
        return ids.remove(id)
    }

    fun size(): Int {
        return ids.size
    }

}
