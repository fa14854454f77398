package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch

/**
 * Reusable text helpers.
 *
 * They own the centering math ([GlyphLayout] + draw position). All y parameters
 * of single-line helpers are BASELINE positions (same contract as BitmapFont.draw).
 */
object TextUtil {

    fun drawCentered(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        yTop: Float,
        fill: Color = Color.BLACK,
        outline: Color? = Color.WHITE
    ) {
        // 160 is half the 320px virtual width, so this centres on the full screen.
        drawCenteredAt(batch, font, layout, text, GameConfig.WORLD_WIDTH / 2f, yTop, fill, outline)
    }

    /** Centra el texto sobre un X arbitrario (útil dentro de un panel). */
    fun drawCenteredAt(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        centerX: Float,
        y: Float,
        color: Color = Color.BLACK,
        shadowColor: Color? = Color.WHITE
    ) {
        layout.setText(font, text)
        val x = centerX - layout.width / 2f
        if (shadowColor != null) {
            font.color = shadowColor
            // The shadow is drawn first, offset down and right, so the main text covers it. A null
            // shadowColor skips the shadow.
            font.draw(batch, text, x + 1.5f, y - 1.5f)
        }
        // font.color is left set to color after the call, so callers sharing this font must set
        // their own color again.
        font.color = color
        font.draw(batch, text, x, y)
    }

    /**
     * Dibuja un bloque de líneas centrado verticalmente en [centerY].
     * Expande desde el centro hacia arriba y abajo (líneas equilibradas alrededor del centro).
     *
     * @param lineSpacingMultiplier alto de línea = altura de un glifo * multiplier.
     */
    fun drawCenteredBlock(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        lines: List<String>,
        centerY: Float,
        lineSpacingMultiplier: Float = 1.6f,
        color: Color = Color.BLACK,
        shadowColor: Color? = Color.WHITE
    ) {
        drawCenteredBlockAt(
            batch, font, layout, lines,
            GameConfig.WORLD_WIDTH / 2f, centerY,
            lineSpacingMultiplier, color, shadowColor
        )
    }

    /**
     * Igual que [drawCenteredBlock] pero con un `centerX` arbitrario (útil dentro de paneles, no full-screen).
     */
    fun drawCenteredBlockAt(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        lines: List<String>,
        centerX: Float,
        centerY: Float,
        lineSpacingMultiplier: Float = 1.6f,
        color: Color = Color.BLACK,
        shadowColor: Color? = Color.WHITE
    ) {
        // An empty list draws nothing and leaves layout untouched.
        if (lines.isEmpty()) return
        // "Ay" is measured so lineH comes from one fixed sample string and does not change with
        // each line's characters.
        layout.setText(font, "Ay")
        val lineH = layout.height * lineSpacingMultiplier
        // The first baseline is raised by half the spacing of the remaining lines, so the block is
        // balanced about centerY. Example: 3 lines with lineH 16 start at centerY + 16.
        var y = centerY + ((lines.size - 1) * lineH) / 2f
        for (line in lines) {
            drawCenteredAt(batch, font, layout, line, centerX, y, color, shadowColor)
            y -= lineH
        }
    }

    /**
     * Multi-line bloque con colores por línea.
     */
    fun drawCenteredBlockColored(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        lines: List<String>,
        colors: List<Color>,
        centerY: Float,
        lineSpacingMultiplier: Float = 1.6f,
        shadowColor: Color? = Color.WHITE
    ) {
        if (lines.isEmpty()) return
        layout.setText(font, "Ay")
        val lineH = layout.height * lineSpacingMultiplier
        val cx = GameConfig.WORLD_WIDTH / 2f
        var y = centerY + ((lines.size - 1) * lineH) / 2f
        lines.forEachIndexed { i, line ->
            val c = if (i in colors.indices) colors[i] else Color.WHITE
            drawCenteredAt(batch, font, layout, line, cx, y, c, shadowColor)
            y -= lineH
        }
    }

    /**
     * Centra un string dentro de un rectángulo arbitrario.
     * `boxY` es la esquina inferior del rect; el texto queda vertically centrado dentro de él.
     */
    fun drawCenteredInBox(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        boxX: Float,
        boxY: Float,
        boxWidth: Float,
        boxHeight: Float,
        color: Color = Color.BLACK,
        shadowColor: Color? = null
    ) {
        layout.setText(font, text)
        val cx = boxX + boxWidth / 2f
        // Adding half the glyph height to the box centre places the text's vertical middle on the
        // box centre, because y is a baseline.
        val baseline = boxY + boxHeight / 2f + layout.height / 2f
        drawCenteredAt(batch, font, layout, text, cx, baseline, color, shadowColor)
    }

    /**
     * Multi-line bloque centrado dentro de un rectángulo arbitrario. El bloque se centra vertical
     * y horizontalmente dentro de [boxX..boxX+boxWidth] / [boxY..boxY+boxHeight].
     */
    fun drawCenteredBlockInBox(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        lines: List<String>,
        boxX: Float,
        boxY: Float,
        boxWidth: Float,
        boxHeight: Float,
        lineSpacingMultiplier: Float = 1.15f,
        color: Color = Color.BLACK,
        shadowColor: Color? = null
    ) {
        if (lines.isEmpty()) return
        layout.setText(font, "Ay")
        val lineH = layout.height * lineSpacingMultiplier
        // The baseline sits half the block height above the box centre, with the block height
        // being one glyph height plus (n - 1) line heights. Example: box 0..40, glyph height 10,
        // lineH 11.5, 3 lines gives a first baseline of 20 + (10 + 23) / 2 = 36.5.
        var baseline = boxY + boxHeight / 2f + (layout.height + (lines.size - 1) * lineH) / 2f
        val cx = boxX + boxWidth / 2f
        for (line in lines) {
            drawCenteredAt(batch, font, layout, line, cx, baseline, color, shadowColor)
            baseline -= lineH
        }
    }

    /**
     * Draws `text` LEFT-aligned starting at `x`, with `y` as the BASELINE.
     */
    fun drawLeftAt(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        x: Float,
        y: Float,
        color: Color = Color.BLACK,
        shadowColor: Color? = Color.WHITE
    ) {
        layout.setText(font, text)
        if (shadowColor != null) {
            font.color = shadowColor
            font.draw(batch, text, x + 1.5f, y - 1.5f)
        }
        font.color = color
        font.draw(batch, text, x, y)
    }

    /**
     * Draws `text` RIGHT-aligned so it ends at `rightX`, with `y` as the BASELINE.
     */
    fun drawRightAt(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        rightX: Float,
        y: Float,
        color: Color = Color.BLACK,
        shadowColor: Color? = Color.WHITE
    ) {
        layout.setText(font, text)
        // layout was just measured against this text, so rightX - width is where the text starts.
        // drawLeftAt measures it again.
        drawLeftAt(batch, font, layout, text, rightX - layout.width, y, color, shadowColor)
    }

    /** Measures a string with the shared GlyphLayout (does NOT draw). */
    fun width(font: BitmapFont, layout: GlyphLayout, text: String): Float {
        layout.setText(font, text)
        return layout.width
    }

    /**
     * Returns `text` truncated with a trailing '…' so it fits in `maxWidth` pixels
     * of the supplied font.
     */
    fun truncateToWidth(
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        maxWidth: Float
    ): String {
        layout.setText(font, text)
        // Text that already fits comes back unchanged, with no ellipsis.
        if (layout.width <= maxWidth) return text
        var s = text
        // Characters are dropped one at a time, and each candidate is measured with the ellipsis
        // attached. If nothing fits, the result is the ellipsis alone, even if that is still wider
        // than maxWidth.
        while (s.isNotEmpty()) {
            s = s.dropLast(1)
            layout.setText(font, "$s…")
            if (layout.width <= maxWidth) return "$s…"
        }
        return "…"
    }

    /**
     * Dibuja `text` centrado con OUTLINE para máxima legibilidad sobre cualquier imagen.
     * Renderiza el string 8 veces en `outline` (offsets cardinales + diagonales con
     * `outlineSize` px) y deja el relleno `fill` encima.
     */
    fun drawOutlinedCentered(
        batch: SpriteBatch,
        font: BitmapFont,
        layout: GlyphLayout,
        text: String,
        yTop: Float,
        fill: Color,
        outline: Color = Color.WHITE,
        outlineSize: Float = 1.6f
    ) {
        layout.setText(font, text)
        // Centring is always against the full 320px width. There is no centerX for this helper.
        val x = (GameConfig.WORLD_WIDTH - layout.width) / 2f
        // Outline: 8 directions
        font.color = outline
        val dirs = listOf(
            -1f to -1f, -1f to 0f, -1f to 1f,
             0f to -1f,             0f to 1f,
             1f to -1f,  1f to 0f,  1f to 1f
        )
        for ((dx, dy) in dirs) {
            // All eight outline copies are drawn before the fill, so the fill sits on top.
            font.draw(batch, text, x + dx * outlineSize, yTop + dy * outlineSize)
        }
        // Fill
        font.color = fill
        font.draw(batch, text, x, yTop)
    }
}
