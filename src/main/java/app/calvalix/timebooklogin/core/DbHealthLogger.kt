package app.calvalix.timebooklogin.core

import android.content.Context
import android.os.Build
import android.os.StatFs
import android.os.SystemClock
import androidx.sqlite.db.SupportSQLiteDatabase
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

/**
 * Lightweight DB-health logger centered on readability.
 * - Append-only writes are batched via a background thread.
 * - Log entries are JSON lines (also valid in a .log file).
 * - Prevents unbounded growth with size-based rotation.
 */
class DbHealthLogger (
    context: Context,
    fileName: String = "db_health.log",
    private val maxBytes: Long = 256 * 1024L,        // Rotate when > ~256KB
    private val maxLineBytes: Int = 8 * 1024,        // Hard cap per entry
    private val maxErrMsgLen: Int = 2000,            // Truncate long messages
    private val maxStackLen: Int = 4000,             // Truncate stack traces
    private val flushIntervalMs: Long = 400,         // IO coalescing interval
    private val queueCapacity: Int = 512             // Backpressure: drop oldest when full
) {
    // -------------------- Writer plumbing --------------------
    private val appCtx = context.applicationContext
    private val logFile = File(appCtx.filesDir, fileName)
    private val tsFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)

    private val queue = LinkedBlockingDeque<String>(queueCapacity)
    private val consecutiveIoErrors = AtomicInteger(0) // backoff after persistent disk errors
    private val disabled = AtomicBoolean(false)        // kill-switch of last resort
    private val closed = AtomicBoolean(false)

    /**
     * Started in the constructor and marked as a daemon, so an instance that is never closed does
     * not keep the process alive.
     */
    private val writerThread: Thread = Thread(WriterLoop(), "DbHealthLogger-Writer").apply {
        isDaemon = true
        start()
    }


    // -------------------- Public API --------------------
    fun info(op: String, startMs: Long? = null, extra: Map<String, Any?> = emptyMap()) {
        append(buildLine("OK", op, startMs, null, null, extra))
    }
    fun error(
        op: String,
        startMs: Long? = null,
        t: Throwable,
        db: SupportSQLiteDatabase? = null,
        dbPath: String? = null,
        extra: Map<String, Any?> = emptyMap(),
        includePragmas: Boolean = false
    ) {
        val snapshot = safeSnapshot(db, dbPath, includePragmas)
        append(buildLine("ERR", op, startMs, t, snapshot, extra))
    }
    /** Flush pending entries and stop writer thread. */
    fun close() {
        // Only the first call does anything, and later calls return at once.
        if (closed.getAndSet(true)) return
        // Interrupt to unblock, join to flush best-effort.
        writerThread.interrupt()
        // Waits at most 500 ms. Shutdown does not block on a stuck write.
        try { writerThread.join(500) } catch (_: InterruptedException) {}
    }

    // -------------------- Writer internals --------------------
    private inner class WriterLoop : Runnable {
        override fun run() {
            val buf = StringBuilder(8 * 1024)
            var lastFlush = SystemClock.uptimeMillis()
            // close() sets closed before interrupting. A thread that is busy rather than blocked
            // therefore leaves at the next loop check; what is still queued is flushed below.
            while (!closed.get()) {
                try {
                    // Pull with short timeout to flush periodically
                    val line = queue.poll(flushIntervalMs, TimeUnit.MILLISECONDS)
                    if (line != null) buf.append(line)

                    val now = SystemClock.uptimeMillis()
                    // A line is only written once flushIntervalMs has passed since the last write,
                    // so bursts are gathered into one append. Idle polls keep time moving, so a
                    // lone entry is written within about two intervals.
                    val shouldFlush = buf.isNotEmpty() && (now - lastFlush) >= flushIntervalMs
                    if (shouldFlush) {
                        flushToDisk(buf)
                        lastFlush = now
                    }
                } catch (_: InterruptedException) {
                    // During shutdown we drain once and exit
                    runCatching { if (buf.isNotEmpty()) flushToDisk(buf) }
                    break
                } catch (_: Throwable) {
                    // Never throw from logger loop
                }
            }
            // Drain what close() left queued and flush it once
            while (true) buf.append(queue.poll() ?: break)
            runCatching { flushToDisk(buf) }
        }
    }

    private fun append(line: String) {
        if (disabled.get() || closed.get()) return
        // Backpressure strategy: drop OLDEST to keep newest
        if (!queue.offer(line)) {
            // When the deque is full, the oldest entry is discarded so the newest is kept. If the
            // writer has just drained it, this may drop an entry without need. The second offer
            // can still fail, which loses the new line.
            queue.pollFirst() // drop one
            queue.offer(line)
        }
    }

    private fun flushToDisk(buf: StringBuilder) {
        if (buf.isEmpty()) return
        try {
            // Ensure parent dir exists
            logFile.parentFile?.mkdirs()
            // Perform write (a stream write, unlike a channel write, is not aborted by close()'s
            // interrupt)
            FileOutputStream(logFile, true).use { fos ->
                fos.write(buf.toString().toByteArray())
            }
            buf.clear()
            // Rotation runs after each successful write, so the file can go over maxBytes by at
            // most one batch.
            rotateIfNeeded()
            consecutiveIoErrors.set(0) // reset on success
        } catch (_: Throwable) {
            // Backoff if repeated errors
            // After 5 consecutive failures, disable writes to avoid churn.
            buf.clear()
            // After five failed writes in a row, disabled stays set for the rest of this
            // instance's life, and append() drops everything.
            if (consecutiveIoErrors.incrementAndGet() >= 5) {
                disabled.set(true)
            }
        }
    }

    private fun rotateIfNeeded() {
        if (!logFile.exists()) return
        val len = logFile.length()
        // At exactly maxBytes, no rotation happens.
        if (len <= maxBytes) return

        // Keep last ~80% of maxBytes
        val keep = (maxBytes * 0.8).toLong()
        val start = max(0L, len - keep)
        runCatching {
            RandomAccessFile(logFile, "r").use { raf ->
                raf.seek(start)
                // The copied range is at most keep bytes, so the Int conversion cannot overflow
                // while maxBytes stays well under 2 GB. With the defaults, keep is 209715 bytes.
                val toCopy = (len - start).toInt()
                val buf = ByteArray(min(toCopy, 1_000_000)) // cap single read

                // Read the tail fully before truncating the file
                val tail = ByteArrayOutputStream(toCopy)
                var remaining = toCopy
                while (remaining > 0) {
                    val read = raf.read(buf, 0, minOf(buf.size, remaining))
                    if (read <= 0) break
                    tail.write(buf, 0, read)
                    remaining -= read
                }
                // Truncating only after the tail is fully in memory means a failed read leaves the
                // original file untouched. The tail usually starts mid-line, so the first kept
                // line may be partial.
                FileOutputStream(logFile, false).use { out ->
                    tail.writeTo(out)
                }
            }
        }
    }

    // -------------------- Formatting & safety --------------------
    private fun buildLine(
        status: String,
        op: String,
        startMs: Long?,
        t: Throwable?,
        snapshot: Map<String, Any?>?,
        extra: Map<String, Any?>
    ): String {
        return try {
            val jo = JSONObject().apply {
                put("ts", synchronized(tsFmt) { tsFmt.format(Date()) })
                put("op", op)
                put("status", status)
                // startMs must come from SystemClock.uptimeMillis(), or elapsedMs is meaningless.
                if (startMs != null) put("elapsedMs", SystemClock.uptimeMillis() - startMs)
                if (t != null) {
                    put("errClass", t.javaClass.simpleName)
                    put("errMsg", (t.message ?: "").take(maxErrMsgLen))
                    val st = stackToString(t).take(maxStackLen)
                    if (st.isNotEmpty()) put("stack", st)
                }
                if (extra.isNotEmpty()) put("extra", JSONObject(extra))
                if (snapshot != null) put("snapshot", JSONObject(snapshot))
            }
            var s = jo.toString() + "\n"
            // Enforce hard cap per line
            if (s.length > maxLineBytes) {
                // Cuts by character count, so the 4 chars of "...\n" keep the line at exactly
                // maxLineBytes chars. A cut line is no longer valid JSON.
                s = s.substring(0, maxLineBytes - 4) + "...\n"
            }
            s
        } catch (_: Throwable) {
            // Fallback minimal line
            "{\"ts\":\"${synchronized(tsFmt) { tsFmt.format(Date()) }}\",\"op\":\"$op\",\"status\":\"$status\"}\n"
        }
    }

    private fun stackToString(t: Throwable): String {
        return try {
            val sw = StringWriter()
            t.printStackTrace(PrintWriter(sw))
            sw.toString()
        } catch (_: Throwable) { "" }
    }

    /**
     * Cheap, read-only snapshot:
     * - Avoids full storage scans (fast & safe)
     * - Optional PRAGMAs are minimal and non-fatal
     */
    private fun safeSnapshot(
        db: SupportSQLiteDatabase?,
        dbPath: String?,
        includePragmas: Boolean
    ): Map<String, Any> {
        val m = LinkedHashMap<String, Any>()
        // Android API level & model
        m["api"] = Build.VERSION.SDK_INT
        m["model"] = Build.MODEL

        // File sizes & free space
        runCatching {
            // A missing file reports 0 bytes, so absent -wal or -shm files show as 0 rather than
            // failing.
            if (!dbPath.isNullOrEmpty()) {
                val f = File(dbPath)
                m["db_bytes"] = f.length()
                m["wal_bytes"] = File("$dbPath-wal").length()
                m["shm_bytes"] = File("$dbPath-shm").length()
                // Free space at DB dir
                val dir = f.parentFile?.absolutePath
                // Falls back to filesDir when the path has no parent directory.
                val stat = StatFs(dir ?: appCtx.filesDir.absolutePath)
                m["free_bytes"] = stat.availableBytes
            }
        }

        if (includePragmas) {
            val pragOk = runCatching {
                db?.query("PRAGMA journal_mode")?.use { if (it.moveToFirst()) m["journal_mode"] = it.getString(0) }
                db?.query("PRAGMA page_size")?.use { if (it.moveToFirst()) m["page_size"] = it.getLong(0) }
                db?.query("PRAGMA page_count")?.use { if (it.moveToFirst()) m["page_count"] = it.getLong(0) }
                db?.query("PRAGMA wal_autocheckpoint")?.use { if (it.moveToFirst()) m["wal_autockpt"] = it.getLong(0) }
            }.isSuccess
            if (!pragOk) m["pragma_error"] = true
        }
        return m
    }
}
