// Stands in for Tempo's io.tempo.time_sources.SlackSntpTimeSource (library not served): an SNTP
// (RFC 4330) query over UDP; Tempo calls it on its background thread.
package io.tempo.time_sources

import io.tempo.TimeSource
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class SlackSntpTimeSource : TimeSource {
    override val priority = 10

    override fun requestTime(): Long {
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            val buffer = ByteArray(48)
            buffer[0] = 0x1B // leap indicator 0, version 3, mode 3 (client)
            val t1 = System.currentTimeMillis()
            val started = System.nanoTime()
            writeTimestamp(buffer, 40, t1)
            socket.send(DatagramPacket(buffer, buffer.size, InetAddress.getByName(HOST), 123))
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            val t4 = t1 + (System.nanoTime() - started) / 1_000_000
            val mode = buffer[0].toInt() and 7
            val stratum = buffer[1].toInt() and 255
            if (mode != 4 && mode != 5 || stratum == 0 || stratum > 15) throw IllegalStateException("bad SNTP answer")
            val t2 = readTimestamp(buffer, 32) // server receive
            val t3 = readTimestamp(buffer, 40) // server transmit
            val offset = ((t2 - t1) + (t3 - t4)) / 2
            return t4 + offset
        }
    }

    private fun readTimestamp(b: ByteArray, at: Int): Long {
        var seconds = 0L
        var fraction = 0L
        for (i in 0..3) seconds = seconds shl 8 or (b[at + i].toLong() and 255)
        for (i in 4..7) fraction = fraction shl 8 or (b[at + i].toLong() and 255)
        return (seconds - EPOCH_OFFSET_S) * 1000 + fraction * 1000 / 0x100000000L
    }

    private fun writeTimestamp(b: ByteArray, at: Int, millis: Long) {
        val seconds = millis / 1000 + EPOCH_OFFSET_S
        val fraction = (millis % 1000) * 0x100000000L / 1000
        for (i in 0..3) b[at + i] = (seconds shr (24 - 8 * i)).toByte()
        for (i in 0..3) b[at + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
    }

    private companion object {
        const val HOST = "time.google.com"
        const val TIMEOUT_MS = 10_000
        const val EPOCH_OFFSET_S = 2_208_988_800L // 1900 -> 1970
    }
}
