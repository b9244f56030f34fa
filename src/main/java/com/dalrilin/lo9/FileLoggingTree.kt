package com.dalrilin.lo9

import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

class FileLoggingTree(
    private val file: File,
    private val maxBytes: Long = 25L * 1024L * 1024L, // 25 MB
    private val entriesToDeletePerTrim: Int = 50         // якщо перевищено — видаляємо цю кількість старих записів
) : Timber.DebugTree() {

    private val lock = Any()
    private val logTag  = "FileLoggingTree"


    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        try {
            // A new formatter per call, because SimpleDateFormat is not thread-safe and log runs
            // outside the lock.
            val time = SimpleDateFormat("yyyy-MM-dd' | 'HH:mm:ss.SSS", Locale.US)
            val logTimeStamp: String = time.format(Date())

            // Picks each entry's colour in the HTML log file by priority.
            val darkColor = when (priority) {
                Log.VERBOSE -> "#424242"
                Log.DEBUG -> "#2196F3"
                Log.INFO -> "#4CAF50"
                Log.WARN -> "#FFC107"
                Log.ERROR -> "#F44336"
                Log.ASSERT -> "#9C27B0"
                else -> "#FFAB00"
            }

            val sPriority = when (priority) {
                Log.VERBOSE -> "VERBOSE"
                Log.DEBUG -> "DEBUG"
                Log.INFO -> "INFO"
                Log.WARN -> "WARN"
                Log.ERROR -> "ERROR"
                Log.ASSERT -> "ASSERT"
                else -> "WTF"
            }

            // Falls back to the class tag when Timber supplies none.
            val logTag = tag ?: logTag

            // Зберігаємо сирцевий HTML-рядок.
            val sb = StringBuilder()
            sb.append("<p style=\"color:").append(darkColor).append("\"><strong>")
            sb.append(logTimeStamp).append("</strong><strong> | ")
            sb.append(logTag).append(" | ").append(sPriority).append(" | </strong> ")
            // Escaping keeps message text from breaking the HTML and from faking a "</p>" boundary
            // that trimming would count as an entry end.
            sb.append(escapeHtml(message))
            if (t != null) {
                sb.append("<br/><pre>")
                val stack = Log.getStackTraceString(t)
                sb.append(escapeHtml(stack))
                sb.append("</pre>")
            }
            sb.append("</p>\n")

            val entry = sb.toString()

            // Append, size check and trim must run together, or concurrent writers could lose
            // entries during rewrite.
            synchronized(lock) {
                // переконаємось що батьківська тека існує
                file.parentFile?.mkdirs()

                // append entry (kotlin IO — простіше)
                file.appendText(entry, Charsets.UTF_8)

                // перевірка розміру — якщо більше ніж max, видаляємо більш старі записи
                if (file.length() > maxBytes) {
                    // видаляємо порціями, поки розмір не в межах
                    var removed: Int
                    // Trims 50 entries per pass until the file is at most maxBytes. A break on
                    // zero stops an endless loop when no "</p>" remains, for example one oversized
                    // entry.
                    do {
                        removed = trimOldestEntries(file, entriesToDeletePerTrim)
                        // якщо не змогли видалити нічого — вийти, щоб не залипати
                        if (removed == 0) break
                    } while (file.length() > maxBytes)
                }
            }
        } catch (e: Exception) {
            // не хочемо щоб логер крашнув програму
            Log.e(logTag, "Error while logging into file", e)
        }
    }

    /**
     * Same "Tag@line" format as DebugLogTree.
     */
    override fun createStackElementTag(element: StackTraceElement): String {
        return super.createStackElementTag(element)+"@"+element.lineNumber
    }

    private fun escapeHtml(s: String): String {
        return s.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }

    /**
     * Видаляє найстаріші entriesCount записів з початку файлу.
     * Визначаємо запис як підрядок, що закінчується на '</p>' + '\n' (як у нашому формат-скелі).
     * Повертає кількість реально видалених записів.
     */
    private fun trimOldestEntries(file: File, entriesCount: Int): Int {
        // Reads the whole file into memory, up to about 25 MB plus one entry.
        val text = file.readText(Charsets.UTF_8)
        var idx = 0
        var removed = 0
        val endMarker = "</p>"
        for (i in 0 until entriesCount) {
            // Case-insensitive search; escaped content cannot contain a literal "</p>", so each
            // match ends a whole entry.
            val end = text.indexOf(endMarker, idx, ignoreCase = true)
            // With fewer than entriesCount markers, only those found are removed.
            if (end == -1) break
            // позиція після '</p>'
            idx = end + endMarker.length
            // і якщо після є '\n' — теж пропустимо, щоб не лишати порожніх рядків
            if (idx < text.length && text[idx] == '\n') idx++
            removed++
        }
        // The file is rewritten only when something was removed, so an unchanged file is not
        // touched.
        if (removed > 0) {
            val remaining = text.substring(idx)
            file.writeText(remaining, Charsets.UTF_8)
        }
        return removed
    }
}
