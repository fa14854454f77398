package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import kotlin.math.cos
import kotlin.math.sin

/**
 * Texturas procedurales a partir de un `Pixmap`.
 *
 * - [createStarTexture]: estrella blanca de 5 puntas.
 * - [createWhitePixel]: textura blanca 1×1.
 * - [createCircleTexture]: círculo blanco.
 */
object ProceduralTextures {

    /**
     * Genera una estrella RGBA de 5 puntas.
     * @param size Tamaño del lienzo en píxeles (64 por defecto).
     */
    fun createStarTexture(size: Int = 64): Texture {
        val pixmap = Pixmap(size, size, Pixmap.Format.RGBA8888).apply {
            // Iniciar completamente transparente
            setColor(0f, 0f, 0f, 0f)
            fill()
            setColor(Color.WHITE)
        }

        val center = size / 2f
        // El radio exterior es el 48% del lienzo para no salirse de él
        val outerRadius = size * 0.48f
        val innerRadius = outerRadius * 0.382f // proporción áurea clásica

        // Coordenadas de los 10 vértices de la estrella
        val points = Array(10) { i ->
            val angle = Math.toRadians(-90.0 + i * 36.0) // Apunta hacia arriba
            val r = if (i % 2 == 0) outerRadius.toDouble() else innerRadius.toDouble()
            floatArrayOf(
                (r * cos(angle)).toFloat() + center,
                (r * sin(angle)).toFloat() + center
            )
        }

        // Pintar los triángulos que conectan los vértices hacia el centro
        for (i in 0 until 10) {
            val p1 = points[i]
            val p2 = points[(i + 1) % 10]
            pixmap.fillTriangle(
                center.toInt(), center.toInt(),
                p1[0].toInt(), p1[1].toInt(),
                p2[0].toInt(), p2[1].toInt()
            )
        }

        val texture = Texture(pixmap)
        // The Texture already holds the pixel data, so the Pixmap can be freed here. The caller
        // owns the returned texture and must dispose it.
        pixmap.dispose()
        return texture
    }

    /**
     * Textura blanca 1×1. El llamador debe disponerla (`dispose()`).
     */
    fun createWhitePixel(): Texture {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(Color.WHITE)
        pixmap.fill()
        val texture = Texture(pixmap)
        pixmap.dispose()
        return texture
    }

    /**
     * Círculo blanco sobre fondo transparente. El llamador debe disponerla
     * (`dispose()`).
     */
    fun createCircleTexture(size: Int = 64): Texture {
        val pixmap = Pixmap(size, size, Pixmap.Format.RGBA8888).apply {
            setColor(0f, 0f, 0f, 0f)
            fill()
            setColor(Color.WHITE)
            // Integer division: an odd size such as 65 gives centre and radius 32, one pixel short
            // of the canvas.
            val center = size / 2
            fillCircle(center, center, center)
        }
        val texture = Texture(pixmap)
        pixmap.dispose()
        return texture
    }
}
