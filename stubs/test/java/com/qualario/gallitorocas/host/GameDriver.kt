// Stand-in for the GL thread of the device's renderer: Robolectric never runs GLSurfaceView's
// thread, so this drives libGDX's AndroidGraphics the way that thread would, and turns taps in
// world units into MotionEvents on the game view.
package com.qualario.gallitorocas.host

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.badlogic.gdx.Game
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.viewport.ExtendViewport
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Shadows.shadowOf

class GameDriver(private val activity: AndroidApplication) {
    private val graphics = activity.graphics as AndroidGraphics
    val width = activity.resources.displayMetrics.widthPixels
    val height = activity.resources.displayMetrics.heightPixels

    /**
     * Every screen lays out in an ExtendViewport of 320 x 455, so one of those maps its taps. Made
     * once GL is set up, since updating a viewport sets GL's.
     */
    private val viewport by lazy { ExtendViewport(320f, 455f).apply { update(width, height, true) } }

    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, args ->
        when (method.returnType) {
            String::class.java -> if (args[0] == GL10.GL_VERSION) "OpenGL ES 2.0" else ""
            Int::class.javaPrimitiveType -> 0
            else -> null
        }
    } as GL10

    private val lastFrameTime = AndroidGraphics::class.java.getDeclaredField("lastFrameTime").apply { isAccessible = true }

    val game: Game get() = activity.applicationListener as Game

    init {
        // What the GL thread does once the surface exists: the game's create() and resize().
        graphics.onSurfaceCreated(gl, null)
        graphics.onSurfaceChanged(gl, width, height)
    }

    /** One frame of [seconds], after the tasks waiting on Android's main thread. */
    fun frame(seconds: Float = 1f / 30f) {
        shadowOf(Looper.getMainLooper()).idle()
        // Sets the delta libGDX reads for this frame, instead of measuring real time.
        lastFrameTime.setLong(graphics, System.nanoTime() - (seconds * 1e9f).toLong())
        graphics.onDrawFrame(gl)
    }

    fun frames(count: Int, seconds: Float = 1f / 30f) = repeat(count) { frame(seconds) }

    /** A tap at a point given in world units, seen by the game in the frame after it lands. */
    fun tap(worldX: Float, worldY: Float) {
        val screen = viewport.project(Vector2(worldX, worldY))
        // libGDX's y grows upward and Android's downward.
        touch(MotionEvent.ACTION_DOWN, screen.x, height - screen.y)
        frame()
        touch(MotionEvent.ACTION_UP, screen.x, height - screen.y)
        frame()
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        graphics.view.dispatchTouchEvent(event)
        event.recycle()
    }
}
