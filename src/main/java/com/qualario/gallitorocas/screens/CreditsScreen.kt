/*
 * Shows the credits page: a large title, a centered block of colored credit lines and a back
 * arrow, laid out in a world of WORLD_WIDTH by WORLD_HEIGHT that is extended to fit the screen.
 * Each frame, render first checks for a tap on the arrow, which calls game.goToMenu(). It then
 * clears the screen, draws the background, and draws the text and arrow in one batch pass. The
 * screen borrows the game's batch, font and glyph layout, so it sets the font scale itself before
 * each text block. The ad banner is shown while this screen is active and hidden when it leaves.
 */
package com.qualario.gallitorocas.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.utils.viewport.ExtendViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.GameConfig.CREDITS_TITLE_TO_BODY_GAP
import com.qualario.gallitorocas.GameConfig.CREDITS_TOP_MARGIN
import com.qualario.gallitorocas.GameConfig.SUBSCREEN_BACK_ARROW_WIDTH
import com.qualario.gallitorocas.GameConfig.SUBSCREEN_BACK_ARROW_Y
import com.qualario.gallitorocas.GameConfig.WORLD_HEIGHT
import com.qualario.gallitorocas.GameConfig.WORLD_WIDTH
import com.qualario.gallitorocas.InputUtil
import com.qualario.gallitorocas.TextUtil
import com.qualario.gallitorocas.TextureUtil
import com.qualario.gallitorocas.UiStrings

class CreditsScreen(
    private val game: GallitoDeLasRocasGame,
    private val uiStrings: UiStrings
) : Screen {
    private val camera = OrthographicCamera()
    private val viewport: Viewport = ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, camera)

    private val highlightColor = Color(1f, 0.45f, 0.42f, 1f)

    /**
     * Keeps the arrow's aspect ratio at a fixed width: a 200×100 texture drawn at width 80 gets a
     * height of 40.
     */
    private val backArrowHeight = game.backArrowTexture.height * SUBSCREEN_BACK_ARROW_WIDTH / game.backArrowTexture.width
    /**
     * This one rectangle serves as both the tap target and the draw area, centered in the base
     * world width, so the tap test and the drawing always agree.
     */
    private val backBounds = Rectangle(
        (WORLD_WIDTH - SUBSCREEN_BACK_ARROW_WIDTH) / 2f,
        SUBSCREEN_BACK_ARROW_Y,
        SUBSCREEN_BACK_ARROW_WIDTH,
        backArrowHeight
    )

    override fun show() {
        game.adsController.showBanner()
    }

    override fun render(delta: Float) {
        handleInput()

        Gdx.gl.glClearColor(0.13f, 0.49f, 0.89f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        TextureUtil.drawFullScreenBackground(game.batch, game.dragonBackgroundTexture)

        viewport.apply()
        game.batch.projectionMatrix = camera.combined
        game.batch.begin()

        // The font is shared with other screens and its scale persists, so each block sets its own
        // scale.
        game.font.data.setScale(0.78f)
        val titleHeight = game.font.lineHeight
        // This is measured from viewport.worldHeight, which can exceed WORLD_HEIGHT on tall
        // screens, so the title stays near the real top edge.
        val titleY = viewport.worldHeight - CREDITS_TOP_MARGIN - titleHeight / 2f
        TextUtil.drawCentered(game.batch, game.font, game.glyphLayout,
            uiStrings.creditsTitle, titleY, Color.WHITE, Color(0f, 0f, 0f, 0.55f))

        game.font.data.setScale(0.31f)
        val creditLines = listOf(
            uiStrings.soundDesignLabel,
            uiStrings.soundCreditTrack,
            uiStrings.soundCreditAuthor,
            "",
            uiStrings.programmerLabel,
            uiStrings.programmerName
        )
        // Paired with creditLines by index; the empty line acts as a spacer.
        val creditColors = listOf(Color.WHITE, highlightColor, highlightColor, Color.WHITE, Color.WHITE, highlightColor)
        val creditsTopY = titleY - titleHeight - CREDITS_TITLE_TO_BODY_GAP
        TextUtil.drawCenteredBlockColored(game.batch, game.font, game.glyphLayout,
            creditLines, creditColors, creditsTopY,
            shadowColor = Color(0f, 0f, 0f, 0.55f))

        game.batch.draw(game.backArrowTexture, backBounds.x, backBounds.y, backBounds.width, backBounds.height)

        game.batch.end()
    }

    private fun handleInput() {
        val touch = InputUtil.justTouchedWorld(viewport)
        if (InputUtil.containsPoint(backBounds, touch)) {
            game.goToMenu()
        }
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recenters the camera on the world after each resize.
        viewport.update(width, height, true)
    }

    override fun pause() {}

    override fun resume() {}

    override fun hide() {
        game.adsController.hideBanner()
    }

    override fun dispose() {}
}
