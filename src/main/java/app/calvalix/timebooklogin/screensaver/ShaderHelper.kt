/*
 * GLES 2.0 helpers: one compiles shader source and returns its handle, and the other loads a raw
 * resource as one text string.
 */
package app.calvalix.timebooklogin.screensaver

import android.content.Context
import android.content.res.Resources
import android.opengl.GLES20

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Компилация и проверка шейдера.
 *
 */
fun createAndVerifyShader(shaderCode: String, shaderType: Int): Int {
    return GLES20.glCreateShader(shaderType).also { shader ->
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)

        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)

        // The return inside also leaves the whole function, so a failed compile deletes the shader
        // and yields 0 instead of a dead handle; callers must treat 0 as failure.
        if (compileStatus.first() == 0) {
            GLES20.glDeleteShader(shader)
            return 0
        }
    }
}

/**
 * Чтение текстового файла из переданного ресурса. Возвращает строку с целым файлом
 * либо бросает исключение.
 *
 * @param resourceId User resource ID.
 */
fun Context.readTextFileFromResource(resourceId: Int): String {
    val body = StringBuilder()
    try {
        val inputStream = resources.openRawResource(resourceId)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)

        bufferedReader.use {
            while (true) {
                val nextLine = bufferedReader.readLine() ?: break
                body.append(nextLine)
                // Each line gets '\n' appended, so "a\nb" without a trailing newline comes back as
                // "a\nb\n"; an empty resource yields an empty string.
                body.append('\n')
            }
        }
    } catch (e: IOException) {
        // Both failure kinds become unchecked RuntimeExceptions that carry the resource id.
        throw RuntimeException("Could not open resource: $resourceId", e)
    } catch (nfe: Resources.NotFoundException) {
        throw RuntimeException("Resource not found: $resourceId", nfe)
    }

    return body.toString()
}
