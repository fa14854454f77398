package com.qualario.gallitorocas

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.viewport.Viewport

/**
 * Conversión toque→mundo y contención.
 */
object InputUtil {
    /**
     * Reused on every call to avoid allocation, so this is not safe to call from several threads
     * at once.
     */
    private val tmp = Vector3()

    /**
     * Devuelve el punto del mundo tocado en el frame actual, o null si no
     * hubo toque nuevo.
     */
    fun justTouchedWorld(viewport: Viewport): Vector2? {
        if (!Gdx.input.justTouched()) return null
        tmp.set(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f)
        // Converts the screen position, whose y grows downward, into world coordinates for the
        // viewport's current camera.
        viewport.unproject(tmp)
        // A new Vector2 is returned so callers can keep it after the shared tmp is overwritten.
        return Vector2(tmp.x, tmp.y)
    }

    fun containsPoint(rect: Rectangle, point: Vector2?): Boolean =
        point != null && rect.contains(point.x, point.y)
}
