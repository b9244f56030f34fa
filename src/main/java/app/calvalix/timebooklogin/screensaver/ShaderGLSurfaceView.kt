package app.calvalix.timebooklogin.screensaver

import android.content.Context
import android.util.AttributeSet

/**
 * Представление на основе GLTextureView для отрисовки шейдера.
 */
class ShaderGLSurfaceView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : GLTextureView(context, attrs) {

    private var hasSetShader = false

    init {
        // Устанавливаем OpenGL ES 2.0 контекст
        setEGLContextClientVersion(2)
        // Сохранить контекст OpenGL ES при приостановке.
        preserveEGLContextOnPause = true
    }

    /**
     * Устанавливает используемый шейдер, но только если шейдер еще не был установлен.
     *
     * @param renderer Рендерер для шейдера
     */
    fun setShaderRenderer(renderer: Renderer) {
        // The renderer is attached only on the first call. Later calls are ignored, so the first
        // renderer stays.
        if (!hasSetShader) {
            setRenderer(renderer)
        }
        hasSetShader = true
    }

}
