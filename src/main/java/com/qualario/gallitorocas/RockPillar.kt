package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import com.qualario.gallitorocas.GameConfig.GROUND_Y
import com.qualario.gallitorocas.GameConfig.PIPE_GAP
import com.qualario.gallitorocas.GameConfig.PIPE_MARGIN
import com.qualario.gallitorocas.GameConfig.PIPE_SPEED
import com.qualario.gallitorocas.GameConfig.PIPE_WIDTH
import com.qualario.gallitorocas.GameConfig.WORLD_HEIGHT

class RockPillar(
    var bottomCap: Texture,
    var bottomTile: Texture,
    var topCap: Texture,
    var topTile: Texture,
    startX: Float,
) {
    private var gapCenterY = 0f
    // Fracción del ancho del pilar que se recorta por cada lado de las cajas
    // de colisión.
    var hitboxInset = 0f
    var scored = false
    var x = startX
        private set

    var ceilingY = WORLD_HEIGHT

    private val topBoundsRect = Rectangle()
    private val bottomBoundsRect = Rectangle()

    init {
        randomizeGap(false)
    }

    // Ajusta el techo y mantiene el centro del hueco dentro del rango válido.
    fun updateCeiling(newCeilingY: Float) {
        ceilingY = newCeilingY
        // The clamp only applies when the range is non-empty; otherwise gapCenterY is left
        // unchanged. For a ceiling of 455 the maximum is 353.5.
        val maxCenterY = ceilingY - PIPE_MARGIN - PIPE_GAP / 2f
        if (maxCenterY >= 116.5f) {
            gapCenterY = gapCenterY.coerceIn(116.5f, maxCenterY)
        }
    }

    // El centro del hueco queda entre 116.5 (suelo + margen + medio hueco)
    // y ceilingY - margen - medio hueco.
    private fun randomizeGap(forceCentered: Boolean) {
        val maxCenterY = ceilingY - PIPE_MARGIN - PIPE_GAP / 2f
        gapCenterY = if (forceCentered) {
            (116.5f + maxCenterY) / 2f
        } else {
            // Draws the centre uniformly in [116.5, maxCenterY]. With the default ceiling the
            // centred value is (116.5 + 353.5) / 2 = 235.
            MathUtils.random(116.5f, maxCenterY)
        }
    }

    // Reubica el pilar en newX con un hueco nuevo; forceCentered lo deja en el medio.
    fun recycle(newX: Float, forceCentered: Boolean = false) {
        x = newX
        // Clearing the flag lets the recycled pillar award a point again.
        scored = false
        randomizeGap(forceCentered)
    }

    fun update(delta: Float) {
        x -= PIPE_SPEED * delta
    }

    fun pushForward(amount: Float) {
        x += amount
    }

    // Fuera de pantalla cuando ni el pilar ni el saliente de su cabeza se ven.
    val isOffScreen: Boolean get() = x + PIPE_WIDTH + CAP_OVERHANG_MARGIN < 0

    val gapTop: Float get() = gapCenterY + PIPE_GAP / 2f
    val gapBottom: Float get() = gapCenterY - PIPE_GAP / 2f

    fun getTopBounds(): Rectangle {
        // Example: 0.12 × 56 = 6.72 per side, leaving a hitbox 42.56 wide. Both rectangles are
        // reused, so callers must copy them before the next call.
        val inset = hitboxInset * PIPE_WIDTH
        topBoundsRect.set(
            x + inset,
            gapTop,
            PIPE_WIDTH - 2 * inset,
            ceilingY - gapTop
        )

        return topBoundsRect
    }

    fun getBottomBounds(): Rectangle {
        val inset = hitboxInset * PIPE_WIDTH
        bottomBoundsRect.set(
            x + inset,
            GROUND_Y,
            PIPE_WIDTH - 2 * inset,
            gapBottom - GROUND_Y
        )

        return bottomBoundsRect
    }

    fun render(batch: SpriteBatch) {
        drawColumn(batch, bottomCap, bottomTile, gapBottom, gapBottom - GROUND_Y, growsUp = false)
        drawColumn(batch, topCap, topTile, gapTop, ceilingY - gapTop, growsUp = true)
    }

    // Pinta una columna desde el borde del hueco (`gapEdgeY`): primero la
    // cabeza y luego el tile repetido hasta cubrir `totalHeight`. Si la altura
    // no alcanza para la cabeza completa, se dibuja recortada.
    private fun drawColumn(
        batch: SpriteBatch,
        cap: Texture,
        tile: Texture,
        gapEdgeY: Float,
        totalHeight: Float,
        growsUp: Boolean,
    ) {
        // Nothing is drawn when the gap edge sits at or beyond the ground or ceiling.
        if (totalHeight <= 0f) return
        // La cabeza se escala con la misma proporción que el tile y sobresale centrada.
        val tileRenderWidth = cap.width * PIPE_WIDTH / tile.width
        val capRenderX = x - (tileRenderWidth - PIPE_WIDTH) / 2f
        val capRenderHeight = cap.height * tileRenderWidth / cap.width

        if (totalHeight <= capRenderHeight) {
            val fraction = totalHeight / capRenderHeight
            // Keeps at least one source row so the region is never empty. For growsUp the last
            // srcHeight rows of the image are taken.
            val srcHeight = (cap.height * fraction).toInt().coerceIn(1, cap.height)
            batch.draw(
                cap,
                capRenderX,
                if (growsUp) gapEdgeY else gapEdgeY - totalHeight,
                tileRenderWidth, totalHeight,
                0, if (growsUp) cap.height - srcHeight else 0,
                cap.width, srcHeight,
                false, false,
            )
            return
        }

        val capDrawY = if (growsUp) gapEdgeY else gapEdgeY - capRenderHeight
        val extraHeight = totalHeight - capRenderHeight

        if (extraHeight > 0f) {
            // Tiles are drawn before the cap so the cap overlaps them.
            drawTiledColumn(batch, tile, if (growsUp) gapEdgeY + capRenderHeight else gapEdgeY - capRenderHeight, extraHeight, growsUp)
        }

        batch.draw(cap, capRenderX, capDrawY, tileRenderWidth, capRenderHeight)
    }

    // Repite el tile a lo largo de totalHeight; el último tramo se recorta.
    private fun drawTiledColumn(
        batch: SpriteBatch,
        texture: Texture,
        gapEdgeY: Float,
        totalHeight: Float,
        growsUp: Boolean,
    ) {
        var regionStartY = gapEdgeY
        var remaining = totalHeight
        val tileRenderHeight = texture.height * PIPE_WIDTH / texture.width

        while (remaining > 0f) {
            // Whole tiles are laid end to end. The leftover, shorter than one tile, is drawn from
            // a cropped source region so the image isn't squashed.
            if (remaining >= tileRenderHeight) {
                val rectY = if (growsUp) regionStartY else regionStartY - tileRenderHeight
                batch.draw(texture, x, rectY, PIPE_WIDTH, tileRenderHeight)
                regionStartY += if (growsUp) tileRenderHeight else -tileRenderHeight
                remaining -= tileRenderHeight
            } else {
                val fraction = remaining / tileRenderHeight
                val srcHeight = (texture.height * fraction).toInt().coerceIn(1, texture.height)
                // Source rows continue the whole tile before this one, so the cropped end is the
                // one farthest from the gap.
                val srcY = if (growsUp) texture.height - srcHeight else 0
                val rectY = if (growsUp) regionStartY else regionStartY - remaining
                batch.draw(texture, x, rectY, PIPE_WIDTH, remaining, 0, srcY, texture.width, srcHeight, false, false)
                remaining = 0f
            }
        }
    }


    private companion object {
        // Colchón horizontal para el saliente de la cabeza del pilar.
        const val CAP_OVERHANG_MARGIN = 40f
    }
}
