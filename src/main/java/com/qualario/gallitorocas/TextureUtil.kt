package com.qualario.gallitorocas

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch

object TextureUtil {

    /** Cámara reutilizada en todos los frames de `drawFullScreenBackground`. */
    private val fullScreenCamera = OrthographicCamera()

    /**
     * Draws `texture` across the full 320px virtual width, from the bottom up,
     * preserving the image's aspect ratio.
     *
     *  1. `glViewport` is set to the physical window every frame.
     *  2. We render in a 320px-wide camera whose height matches the viewport's
     *     aspect ratio.
     *  3. The image is drawn from the bottom up to `bgDrawH` virtual px, its
     *     height scaled by the same factor as its width.
     */
    fun drawFullScreenBackground(batch: SpriteBatch, texture: Texture) {
        val w = Gdx.graphics.width
        val h = Gdx.graphics.height
        // A zero-sized window, such as a minimised one, would divide by zero in the camera height,
        // so nothing is drawn.
        if (w <= 0 || h <= 0) return

        // The viewport is reset every frame so that another camera or viewport used earlier does
        // not carry over.
        Gdx.gl.glViewport(0, 0, w, h)
        // Camera height keeps the window's aspect at 320 units wide. Example: a 1080x2400 window
        // gives 2400 * 320 / 1080 ≈ 711.
        fullScreenCamera.setToOrtho(false, GameConfig.WORLD_WIDTH, h * GameConfig.WORLD_WIDTH / w)
        batch.projectionMatrix = fullScreenCamera.combined

        // The image height is scaled by the same factor as its width. A short image leaves space
        // above it, and a tall one is cut off at the top of the view.
        val bgDrawH = texture.height * GameConfig.WORLD_WIDTH / texture.width
        batch.begin()
        batch.draw(texture, 0f, 0f, GameConfig.WORLD_WIDTH, bgDrawH)
        batch.end()
    }

    /**
     * Draws `texture` into the (x, y, width, height) rect.
     *
     * Two cases:
     *  - If the source aspect (height / width) is at most ~2% above the target
     *    rect aspect, draws the full texture scaled to the rect.
     *  - Otherwise draws a TOP SLICE of the texture whose aspect matches the
     *    target rect, so the image fills the rect without vertical stretching
     *    and the bottom of the texture is cropped.
     */
    fun drawFit(batch: SpriteBatch, texture: Texture, x: Float, y: Float, width: Float, height: Float) {
        val srcAspect = texture.height / texture.width.toFloat()
        val destAspect = height / width
        // The 2% tolerance draws near-matching textures whole, accepting a slight squash instead
        // of cropping.
        if (srcAspect <= 1.02f * destAspect) {
            batch.draw(texture, x, y, width, height)
            return
        }
        // Source rows (0, 0) start at the top edge of the image, so the bottom is what gets
        // cropped. Example: a 100x300 texture in a 1.5 aspect rect uses 150 rows. The rows are
        // clamped so at least one is used and none beyond the texture.
        val srcHPx = (texture.width * destAspect).toInt().coerceIn(1, texture.height)
        batch.draw(texture, x, y, width, height, 0, 0, texture.width, srcHPx, false, false)
    }
}
