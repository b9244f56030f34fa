/*
 * An OkHttp interceptor that logs each exchange in order: the request line, then at HEADERS or
 * BODY the request headers and body, then the timed call down the chain, then the status line, the
 * response headers and the response body. level is read once per call, so a concurrent level()
 * change takes effect from the next request. The response body is buffered in memory and logged
 * from a copy, so the caller still receives all of it.
 */
package app.calvalix.timebooklogin.core.httplogs

import java.io.EOFException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes each HTTP request and response to [logger], line by line: NONE logs nothing, BASIC the
 * request and status lines, HEADERS adds the headers, BODY adds the bodies. Bodies of requests
 * whose URL contains one of [filterBodyOfContainingUrl] are left out even at BODY.
 */
class HttpLoggingInterceptor(private val logger: Logger) : Interceptor {

    interface Logger {
        fun log(message: String)
    }

    enum class Level { NONE, BASIC, HEADERS, BODY }

    @Volatile
    private var level = Level.NONE

    @Volatile
    var filterBodyOfContainingUrl: List<String> = emptyList()

    fun level(level: Level): HttpLoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val level = this.level
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)

        val url = request.url().toString()
        val logHeaders = level == Level.HEADERS || level == Level.BODY
        // Substring match on the full URL: with ["storage/"], any URL containing it logs no
        // bodies; an empty list filters nothing.
        val logBody = level == Level.BODY && filterBodyOfContainingUrl.none { url.contains(it) }

        val requestBody = request.body()
        var requestLine = "--> ${request.method()} $url"
        if (!logHeaders && requestBody != null) requestLine += " (${requestBody.contentLength()}-byte body)"
        logger.log(requestLine)

        if (logHeaders) {
            // These two come from the body object; the same names are skipped among the headers
            // below so they are not printed from both places.
            requestBody?.contentType()?.let { logger.log("Content-Type: $it") }
            if (requestBody != null && requestBody.contentLength() != -1L) {
                logger.log("Content-Length: ${requestBody.contentLength()}")
            }
            logHeaders(request.headers(), skipContentHeaders = true)

            if (requestBody == null || !logBody) {
                logger.log("--> END ${request.method()}")
            } else if (isEncoded(request.headers())) {
                logger.log("--> END ${request.method()} (encoded body omitted)")
            } else {
                val buffer = Buffer()
                // Writes the body into a local buffer; it is written again when the request is
                // sent.
                requestBody.writeTo(buffer)
                // With no content type or no charset parameter, UTF-8 is used.
                val charset = requestBody.contentType()?.charset(UTF8) ?: UTF8
                logger.log("")
                if (isPlaintext(buffer)) {
                    logger.log(buffer.readString(charset))
                    logger.log("--> END ${request.method()} (${requestBody.contentLength()}-byte body)")
                } else {
                    logger.log("--> END ${request.method()} (binary ${requestBody.contentLength()}-byte body omitted)")
                }
            }
        }

        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.log("<-- HTTP FAILED: $e")
            // Rethrown unchanged so the caller gets the same failure after it is logged.
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()
        val contentLength = responseBody?.contentLength() ?: -1L
        val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"
        val message = if (response.message().isEmpty()) "" else " ${response.message()}"
        logger.log("<-- ${response.code()}$message ${response.request().url()} (${tookMs}ms" +
                (if (!logHeaders) ", $bodySize body" else "") + ")")

        if (logHeaders) {
            logHeaders(response.headers(), skipContentHeaders = false)

            if (responseBody == null || !logBody || !hasBody(response)) {
                logger.log("<-- END HTTP")
            } else if (isEncoded(response.headers())) {
                logger.log("<-- END HTTP (encoded body omitted)")
            } else {
                // Reads the whole body into the source's buffer and logs a copy, so the caller can
                // still read it.
                val source = responseBody.source()
                // Long.MAX_VALUE asks the source to buffer the whole body, so a large body is held
                // in memory at once.
                source.request(Long.MAX_VALUE)
                val buffer = source.buffer()
                val charset = responseBody.contentType()?.charset(UTF8) ?: UTF8
                if (!isPlaintext(buffer)) {
                    logger.log("")
                    logger.log("<-- END HTTP (binary ${buffer.size()}-byte body omitted)")
                } else {
                    // A declared length of 0 skips the blank line and text; an unknown length (-1)
                    // still prints them.
                    if (contentLength != 0L) {
                        logger.log("")
                        logger.log(buffer.clone().readString(charset))
                    }
                    logger.log("<-- END HTTP (${buffer.size()}-byte body)")
                }
            }
        }
        return response
    }

    private fun logHeaders(headers: Headers, skipContentHeaders: Boolean) {
        for (i in 0 until headers.size()) {
            val name = headers.name(i)
            if (skipContentHeaders &&
                (name.equals("Content-Type", true) || name.equals("Content-Length", true))
            ) continue
            logger.log("$name: ${headers.value(i)}")
        }
    }

    private fun isEncoded(headers: Headers): Boolean {
        val encoding = headers.get("Content-Encoding")
        return encoding != null && !encoding.equals("identity", true)
    }

    /**
     * A HEAD request or a 204/304 reply has no body, whatever its headers say.
     */
    private fun hasBody(response: Response): Boolean {
        if (response.request().method() == "HEAD") return false
        val code = response.code()
        // Any status outside 1xx other than 204 and 304 has a body; those fall through to the
        // header check. Example: a 204 with Content-Length 0 parses to 0, not -1, and returns
        // true; an unparsable Content-Length counts as absent.
        if ((code < 100 || code >= 200) && code != 204 && code != 304) return true
        val length = response.header("Content-Length")?.toLongOrNull() ?: -1L
        return length != -1L || "chunked".equals(response.header("Transfer-Encoding"), true)
    }

    /**
     * Looks at the first 16 characters (at most 64 bytes): any control character other than
     * whitespace makes the body count as binary.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            // copyTo does not consume, so buffer keeps all its bytes for the caller.
            buffer.copyTo(prefix, 0, minOf(buffer.size(), 64L))
            for (i in 0 until 16) {
                if (prefix.exhausted()) break
                val codePoint = prefix.readUtf8CodePoint()
                // Newlines and tabs are whitespace and pass; a NUL byte makes the body binary. An
                // empty buffer ends the loop at once and counts as plaintext.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) return false
            }
            true
        } catch (e: EOFException) {
            // A multi-byte sequence cut off by the end of the copied bytes raises EOFException and
            // counts as binary.
            false
        }
    }

    companion object {
        private val UTF8: Charset = Charsets.UTF_8
    }
}
