/*
 * Shows the top scores from ScoreRepository over a full-screen background, with a back arrow and a
 * title that counts taps toward unlocking the creator title. show resets the tap and toast state
 * and starts an asynchronous load; the callback stores the scores and only then sets loaded, so
 * rows are drawn only after results arrive. Each render advances the timers, handles input, then
 * draws the title, score rows, any toast and the arrow inside one batch begin/end. Every drawing
 * step sets the shared game.font scale itself before measuring. titleBounds is recomputed in
 * render after handleInput, so taps are tested against the previous frame's bounds.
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
import com.qualario.gallitorocas.GameConfig.RECORDS_CITY_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.RECORDS_CITY_LINE_GAP
import com.qualario.gallitorocas.GameConfig.RECORDS_ENTRY_GAP
import com.qualario.gallitorocas.GameConfig.RECORDS_LIMIT
import com.qualario.gallitorocas.GameConfig.RECORDS_NAME_COL_MAX_WIDTH
import com.qualario.gallitorocas.GameConfig.RECORDS_NAME_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.RECORDS_ROW_MARGIN
import com.qualario.gallitorocas.GameConfig.RECORDS_SCORE_COL_MAX_WIDTH
import com.qualario.gallitorocas.GameConfig.RECORDS_TITLE_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.RECORDS_TITLE_TO_LIST_GAP
import com.qualario.gallitorocas.GameConfig.RECORDS_TOP_MARGIN
import com.qualario.gallitorocas.GameConfig.SECRET_HINT_FADE
import com.qualario.gallitorocas.GameConfig.SECRET_HINT_SECONDS
import com.qualario.gallitorocas.GameConfig.SECRET_MESSAGE_SECONDS
import com.qualario.gallitorocas.GameConfig.SECRET_TAPS_REQUIRED
import com.qualario.gallitorocas.GameConfig.SECRET_TAP_WINDOW
import com.qualario.gallitorocas.GameConfig.SUBSCREEN_BACK_ARROW_WIDTH
import com.qualario.gallitorocas.GameConfig.SUBSCREEN_BACK_ARROW_Y
import com.qualario.gallitorocas.GameConfig.WORLD_HEIGHT
import com.qualario.gallitorocas.GameConfig.WORLD_WIDTH
import com.qualario.gallitorocas.InputUtil
import com.qualario.gallitorocas.ScoreEntry
import com.qualario.gallitorocas.ScoreRepository
import com.qualario.gallitorocas.TextUtil
import com.qualario.gallitorocas.TextureUtil
import com.qualario.gallitorocas.UiStrings
import com.qualario.gallitorocas.fullCityLabel
import kotlin.math.max

class RecordsScreen(
    private val game: GallitoDeLasRocasGame,
    private val uiStrings: UiStrings,
    private val scoreRepository: ScoreRepository
) : Screen {
    private val camera = OrthographicCamera()
    /**
     * ExtendViewport keeps at least WORLD_WIDTH by WORLD_HEIGHT visible and extends one axis, so
     * layout reads viewport.worldHeight rather than WORLD_HEIGHT.
     */
    private val viewport: Viewport = ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, camera)
    private var topScores: List<ScoreEntry> = emptyList()
    /**
     * Gates drawing so the empty-list message is not shown before the load callback has run.
     */
    private var loaded = false
    /**
     * Seconds since the last counted title tap, grown every frame in render.
     */
    private var secretTapTimer = 0f
    private var secretTaps = 0

    private var toastText = ""
    private var toastTimer = 0f
    private var toastBig = false

    private val shadowColor = Color(0f, 0f, 0f, 0.55f)
    private val cityColor = Color(1f, 0.88f, 0.55f, 1f)
    private val firstPlaceColor = Color(1f, 0.45f, 0.42f, 1f)
    private val secretColor = Color(1f, 0.85f, 0.2f, 1f)
    /**
     * Mutable colors refilled on each toast draw instead of being allocated per frame.
     */
    private val toastFill = Color()
    private val toastOutline = Color()

    /**
     * Centered horizontally; the height keeps the texture's aspect ratio, e.g. a 200x100 texture
     * drawn at width W gets height W/2.
     */
    private val backBounds = Rectangle(
        (WORLD_WIDTH - SUBSCREEN_BACK_ARROW_WIDTH) / 2f,
        SUBSCREEN_BACK_ARROW_Y,
        SUBSCREEN_BACK_ARROW_WIDTH,
        game.backArrowTexture.height * SUBSCREEN_BACK_ARROW_WIDTH / game.backArrowTexture.width
    )
    private val titleBounds = Rectangle()

    override fun show() {
        game.adsController.showBanner()
        secretTaps = 0
        secretTapTimer = 0f
        toastTimer = 0f
        loaded = false
        // topScores is assigned before loaded is set, so render never sees loaded with stale
        // scores.
        scoreRepository.loadTopScores(RECORDS_LIMIT) { scores ->
            topScores = scores
            loaded = true
        }
    }

    override fun render(delta: Float) {
        secretTapTimer += delta
        // The timer may dip slightly below zero; callers only test it against zero.
        if (toastTimer > 0f) toastTimer -= delta

        handleInput()

        Gdx.gl.glClearColor(0.13f, 0.49f, 0.89f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        TextureUtil.drawFullScreenBackground(game.batch, game.lunaBackgroundTexture)

        viewport.apply()
        game.batch.projectionMatrix = camera.combined
        game.batch.begin()

        game.font.data.setScale(RECORDS_TITLE_FONT_SCALE)
        // First title baseline sits one line height below the top margin of the extended world
        // height.
        var y = viewport.worldHeight - RECORDS_TOP_MARGIN - game.font.lineHeight
        TextUtil.drawCenteredBlock(
            game.batch, game.font, game.glyphLayout,
            uiStrings.recordsTitle.split(" "), y,
            color = Color.WHITE, shadowColor = Color(0f, 0f, 0f, 0.55f)
        )
        // Tappable title area: taps on it count toward the creator unlock.
        val titleFirstBaseline = y
        // The list starts 1.6 line heights below the first title baseline.
        y -= game.font.lineHeight * 1.6f
        val titleWords = uiStrings.recordsTitle.split(" ")
        // Widest single word of the title, measured at the title scale; the fold starts from the
        // first word, which exists even for an empty title because split returns one element.
        val titleW = titleWords.drop(1).fold(TextUtil.width(game.font, game.glyphLayout, titleWords.first())) { acc, w ->
            max(acc, TextUtil.width(game.font, game.glyphLayout, w))
        }
        // Padded by 14 on each side and 12 below, reaching 1.2 line heights above the first
        // baseline; e.g. titleW 100 gives x = WORLD_WIDTH/2 - 64 and width 128.
        titleBounds.set(
            WORLD_WIDTH / 2f - titleW / 2f - 14f, y - 12f,
            titleW + 28f,
            titleFirstBaseline + game.font.lineHeight * 1.2f - (y - 12f)
        )

        game.font.data.setScale(0.31f)
        if (loaded) {
            if (topScores.isEmpty()) {
                TextUtil.drawCenteredBlock(
                    game.batch, game.font, game.glyphLayout, listOf(uiStrings.noRecords),
                    y - RECORDS_TITLE_TO_LIST_GAP, color = Color.WHITE, shadowColor = shadowColor
                )
            } else {
                drawScoreRows(topScores, y - RECORDS_TITLE_TO_LIST_GAP)
            }
        }

        if (toastTimer > 0f) drawToast()

        game.batch.draw(game.backArrowTexture, backBounds.x, backBounds.y, backBounds.width, backBounds.height)
        game.batch.end()
    }

    private fun showToast(text: String, seconds: Float, big: Boolean) {
        toastText = text
        toastTimer = seconds
        toastBig = big
    }

    private fun drawToast() {
        // Full opacity until the last SECRET_HINT_FADE seconds, then fades linearly; with a fade
        // of 0.5 and 0.25 seconds left, alpha is 0.5.
        val alpha = (toastTimer / SECRET_HINT_FADE).coerceIn(0f, 1f)
        toastFill.set(if (toastBig) secretColor else Color.WHITE).a = alpha
        toastOutline.set(Color.BLACK).a = alpha
        // Big toasts use 1.5 times the base 0.31 scale, others 1.2 times.
        game.font.data.setScale((if (toastBig) 1.5f else 1.2f) * 0.31f)
        val lines = toastText.split("\n")
        val step = game.font.lineHeight * 1.15f
        // Centers the block of lines on mid-screen: with 3 lines and step 20, baselines are
        // mid+20, mid and mid-20.
        val firstBaseline = viewport.worldHeight / 2f + (lines.size - 1) * step / 2f
        lines.forEachIndexed { index, line ->
            TextUtil.drawOutlinedCentered(
                game.batch, game.font, game.glyphLayout, line,
                firstBaseline - index * step, toastFill, toastOutline, 1.6f
            )
        }
        // Resets the shared font color to white after the outlined text.
        game.font.color = Color.WHITE
    }

    private fun drawScoreRows(entries: List<ScoreEntry>, startY: Float) {
        var y = startY
        // Both line heights are measured up front because the scale switches between name and city
        // text inside the loop.
        game.font.data.setScale(RECORDS_NAME_FONT_SCALE)
        val lineHeight = game.font.lineHeight
        game.font.data.setScale(RECORDS_CITY_FONT_SCALE)
        val cityLineHeight = game.font.lineHeight
        // One row is the name line's offset down to the city line plus the city line's height.
        val rowStep = lineHeight * RECORDS_CITY_LINE_GAP + cityLineHeight

        entries.forEachIndexed { index, entry ->
            val placeLabel = "${index + 1}. ${entry.playerName}"
            val cityLabel = fullCityLabel(entry.city, uiStrings)
            // Only the first entry uses the highlight color, for both name and score.
            val nameColor = if (index == 0) firstPlaceColor else Color.WHITE

            game.font.data.setScale(RECORDS_NAME_FONT_SCALE)
            TextUtil.drawLeftAt(
                game.batch, game.font, game.glyphLayout,
                TextUtil.truncateToWidth(game.font, game.glyphLayout, placeLabel, RECORDS_NAME_COL_MAX_WIDTH),
                RECORDS_ROW_MARGIN, y, nameColor, shadowColor
            )
            // Score is right-aligned against the right margin, truncated to its own column width.
            TextUtil.drawRightAt(
                game.batch, game.font, game.glyphLayout,
                TextUtil.truncateToWidth(
                    game.font, game.glyphLayout,
                    "${entry.score} ${uiStrings.scoreSuffix}", RECORDS_SCORE_COL_MAX_WIDTH
                ),
                WORLD_WIDTH - RECORDS_ROW_MARGIN, y, nameColor, shadowColor
            )

            game.font.data.setScale(RECORDS_CITY_FONT_SCALE)
            // City text may use the full width between margins, drawn below the name line.
            TextUtil.drawLeftAt(
                game.batch, game.font, game.glyphLayout,
                TextUtil.truncateToWidth(game.font, game.glyphLayout, cityLabel, WORLD_WIDTH - 2 * RECORDS_ROW_MARGIN),
                RECORDS_ROW_MARGIN, y - (lineHeight * RECORDS_CITY_LINE_GAP), cityColor, shadowColor
            )

            // RECORDS_ENTRY_GAP adds spacing between consecutive rows.
            y -= rowStep + RECORDS_ENTRY_GAP
        }
    }

    private fun handleInput() {
        // World-space point of a touch that began this frame, passed as-is to containsPoint.
        val touch = InputUtil.justTouchedWorld(viewport)
        // The back arrow is checked first and returns, so a tap there never counts toward the
        // secret.
        if (InputUtil.containsPoint(backBounds, touch)) {
            game.goToMenu()
            return
        }
        if (!InputUtil.containsPoint(titleBounds, touch)) return

        // 5 taps in a row, each within 1.5s of the previous, grant the creator title.
        if (game.creatorUnlocked) {
            showToast(uiStrings.secretAlreadyUnlocked, SECRET_HINT_SECONDS, false)
            return
        }
        // A gap longer than SECRET_TAP_WINDOW since the previous tap restarts the count; the timer
        // resets on every tap.
        if (secretTapTimer > SECRET_TAP_WINDOW) secretTaps = 0
        secretTapTimer = 0f
        secretTaps += 1
        val remaining = SECRET_TAPS_REQUIRED - secretTaps
        // With 5 required, the third tap leaves 2, shown through the plural message formatted with
        // 2; the fourth shows the singular message.
        if (remaining > 0) {
            val message = if (remaining == 1) uiStrings.secretTapsLeftOne
            else uiStrings.secretTapsLeftMany.format(remaining)
            showToast(message, SECRET_HINT_SECONDS, false)
            return
        }
        // Counter clears so further counting starts fresh.
        secretTaps = 0
        game.unlockCreator()
        showToast(uiStrings.secretUnlockedMessage, SECRET_MESSAGE_SECONDS, true)
        game.playPointSound()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recenters the camera on the world.
        viewport.update(width, height, true)
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun hide() {
        // Pairs with showBanner in show.
        game.adsController.hideBanner()
    }

    override fun dispose() {
    }
}
