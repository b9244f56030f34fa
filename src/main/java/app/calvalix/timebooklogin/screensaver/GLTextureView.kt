/*
 * The view and its render thread meet at GLThread's lock: the surface callbacks pass the current
 * texture and size in, and the thread copies them under the lock before drawing a frame outside
 * it. setRenderer starts the thread. Losing the surface blocks the UI thread until the EGL surface
 * is freed. Detaching from the window asks the thread to quit, after which it frees every EGL
 * object. All EGL calls happen on the render thread.
 */
package app.calvalix.timebooklogin.screensaver

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.TextureView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * A TextureView drawn by OpenGL ES the way GLSurfaceView is: a render thread owns an EGL context
 * and calls the Renderer continuously. When the surface goes away the EGL context is kept if
 * preserveEGLContextOnPause is set (GL objects survive), or else released with the surface.
 */
open class GLTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    interface Renderer : GLSurfaceView.Renderer

    /**
     * Read by the render thread whenever it waits for a surface: false destroys the context, so
     * the renderer gets onSurfaceCreated again.
     */
    var preserveEGLContextOnPause = false

    private var clientVersion = 1
    private var thread: GLThread? = null

    init {
        surfaceTextureListener = this
    }

    /** Call before setRenderer. */
    fun setEGLContextClientVersion(version: Int) {
        clientVersion = version
    }

    fun setRenderer(renderer: Renderer) {
        thread = GLThread(renderer).also {
            it.start()
            // If the texture became available before a renderer was set, its callback found no
            // thread, so the surface is handed over here.
            if (isAvailable) it.setSurface(surfaceTexture, width, height)
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        thread?.setSurface(surface, width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        thread?.setSurface(surface, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Blocks until the render thread has destroyed its EGL surface, so the SurfaceTexture,
        // released because this returns true, is no longer drawn into.
        thread?.setSurface(null, 0, 0)
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onDetachedFromWindow() {
        // quit only sets a flag, and the UI thread does not wait; the thread finishes its current
        // frame, sees the flag at its next check and frees EGL in its finally block.
        thread?.quit()
        thread = null
        super.onDetachedFromWindow()
    }

    private inner class GLThread(private val renderer: Renderer) : Thread("GLTextureView") {
        /**
         * Guards texture, size, sizeChanged, quit and hasSurface, which both threads share; the
         * EGL handles are touched only by the render thread.
         */
        private val lock = Object()
        private var texture: SurfaceTexture? = null
        private var width = 0
        private var height = 0
        private var sizeChanged = false
        private var quit = false
        private var hasSurface = false

        private val egl = EGLContext.getEGL() as EGL10
        private var display: EGLDisplay = EGL10.EGL_NO_DISPLAY
        private var config: EGLConfig? = null
        private var eglContext: EGLContext = EGL10.EGL_NO_CONTEXT
        private var eglSurface: EGLSurface = EGL10.EGL_NO_SURFACE

        /** A null texture means the surface is gone; waits until the thread stopped using it. */
        fun setSurface(surface: SurfaceTexture?, w: Int, h: Int) = synchronized(lock) {
            texture = surface
            width = w
            height = h
            sizeChanged = true
            lock.notifyAll()
            // Waits only when clearing the surface while an EGL surface still exists; the isAlive
            // check keeps a finished thread from blocking the caller forever.
            while (surface == null && hasSurface && isAlive) lock.wait()
        }

        fun quit() = synchronized(lock) {
            quit = true
            lock.notifyAll()
        }

        override fun run() {
            try {
                while (true) {
                    val surface: SurfaceTexture
                    val resized: Boolean
                    synchronized(lock) {
                        // With no texture, the thread frees its EGL surface, and the context
                        // unless it is preserved, then wakes any setSurface caller waiting for
                        // exactly that.
                        while (!quit && texture == null) {
                            releaseSurface()
                            if (!preserveEGLContextOnPause) releaseContext()
                            lock.notifyAll()
                            lock.wait()
                        }
                        // Returning inside the lock still runs the finally block.
                        if (quit) return
                        surface = texture!!
                        // Copied and cleared under the lock, so a size change that arrives during
                        // a frame is handled on the next one.
                        resized = sizeChanged
                        sizeChanged = false
                    }
                    // Example: with preserveEGLContextOnPause set, a surface that is lost and
                    // regained keeps the context, so only onSurfaceChanged runs; without it, both
                    // callbacks run.
                    val created = eglContext == EGL10.EGL_NO_CONTEXT
                    if (created) createContext()
                    if (!hasSurface) {
                        eglSurface = egl.eglCreateWindowSurface(display, config, surface, null)
                        egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)
                        synchronized(lock) { hasSurface = true }
                    }
                    val gl = eglContext.gl as GL10
                    if (created) renderer.onSurfaceCreated(gl, config)
                    if (resized || created) renderer.onSurfaceChanged(gl, width, height)
                    // The loop draws again as soon as the buffers are swapped, for as long as a
                    // texture is set.
                    renderer.onDrawFrame(gl)
                    egl.eglSwapBuffers(display, eglSurface)
                }
            } finally {
                // Reached on quit and on any exception; it releases the context even when it
                // should be preserved.
                synchronized(lock) {
                    releaseSurface()
                    releaseContext()
                    lock.notifyAll()
                }
            }
        }

        private fun createContext() {
            if (display == EGL10.EGL_NO_DISPLAY) {
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                egl.eglInitialize(display, IntArray(2))
                // Example: setEGLContextClientVersion(2) picks the ES2 bit here and client version
                // 2 for the context below.
                val renderable = when {
                    clientVersion >= 3 -> 0x40 // EGL_OPENGL_ES3_BIT_KHR
                    clientVersion == 2 -> 4 // EGL_OPENGL_ES2_BIT
                    else -> 1 // EGL_OPENGL_ES_BIT
                }
                val attributes = intArrayOf(
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, renderable, EGL10.EGL_NONE
                )
                val configs = arrayOfNulls<EGLConfig>(1)
                egl.eglChooseConfig(display, attributes, configs, 1, IntArray(1))
                config = configs[0]
            }
            val contextAttributes = intArrayOf(0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, clientVersion, EGL10.EGL_NONE)
            eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes)
        }

        private fun releaseSurface() {
            if (!hasSurface) return
            // The surface is unbound before it is destroyed; hasSurface false then frees a waiting
            // setSurface caller.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            egl.eglDestroySurface(display, eglSurface)
            eglSurface = EGL10.EGL_NO_SURFACE
            hasSurface = false
        }

        private fun releaseContext() {
            // Resetting this makes the next frame create a context and call onSurfaceCreated.
            if (eglContext == EGL10.EGL_NO_CONTEXT) return
            egl.eglDestroyContext(display, eglContext)
            eglContext = EGL10.EGL_NO_CONTEXT
        }
    }
}
