/*
 * Lets the player choose a city from pages of thumbnails and unlock locked cities through rewarded
 * ads. show() fixes the visible cities and the starting page. resize() lays out the tabs and the 3
 * x 3 grid for the current view height. Each render() first handles a tap, then draws the tabs,
 * the thumbnails and the back arrow. The page index, the city list and the laid-out rectangles are
 * shared across these steps; the thumbnail rectangle at index i belongs to the i-th city of the
 * current page. The selection and unlocks are stored by the game, not here.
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
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.GameConfig
import com.qualario.gallitorocas.InputUtil
import com.qualario.gallitorocas.ProceduralTextures
import com.qualario.gallitorocas.TextUtil
import com.qualario.gallitorocas.TextureUtil
import com.qualario.gallitorocas.UiStrings
import com.qualario.gallitorocas.cityBackground
import com.qualario.gallitorocas.fullCityLabel

/**
 * City picker: the cities in pages of a 3 x 3 grid of thumbnails with numbered page tabs above.
 * An unlocked city is selected by a tap; a locked one is unlocked by a rewarded ad.
 */
class CityScreen(
    private val game: GallitoDeLasRocasGame,
    private val uiStrings: UiStrings,
) : Screen {
    /**
     * This screen has its own camera and viewport, separate from the menu's but with the same
     * world size.
     */
    private val camera = OrthographicCamera()
    private val viewport: Viewport = ExtendViewport(GameConfig.WORLD_WIDTH, GameConfig.WORLD_HEIGHT, camera)

    /**
     * A one-pixel texture stretched to draw the selection border; this screen owns and disposes
     * it.
     */
    private val whitePixel = ProceduralTextures.createWhitePixel()
    private val selectedColor = Color(1f, 0.85f, 0.2f, 1f)
    /**
     * Darkens locked thumbnails; otherTabTint greys the tabs of pages not shown.
     */
    private val lockedTint = Color(0.45f, 0.45f, 0.45f, 1f)
    private val otherTabTint = Color(0.6f, 0.6f, 0.6f, 1f)
    private val shadowColor = Color(0f, 0f, 0f, 0.55f)

    /**
     * The width is fixed and the height keeps the arrow image's aspect ratio: an image 200 wide
     * and 100 tall at width 80 gives height 40. It is built in the constructor, so the game's
     * textures must already be loaded.
     */
    private val backBounds = Rectangle(
        (GameConfig.WORLD_WIDTH - GameConfig.SUBSCREEN_BACK_ARROW_WIDTH) / 2f,
        GameConfig.SUBSCREEN_BACK_ARROW_Y,
        GameConfig.SUBSCREEN_BACK_ARROW_WIDTH,
        game.backArrowTexture.height * GameConfig.SUBSCREEN_BACK_ARROW_WIDTH / game.backArrowTexture.width,
    )

    /** The reward of each city's ad; cities that start unlocked have none. */
    private val unlockers: Map<City, () -> Unit> = mapOf(
        City.EGYPT to UnlockEgypt(game),
        City.PARIS to UnlockParis(game),
        City.ROME to UnlockRome(game),
        City.MAURITIUS to UnlockMauritius(game),
        City.NEPAL to UnlockNepal(game),
        City.CHINA to UnlockChina(game),
        City.RIO to UnlockRio(game),
        City.DINOSAURS to UnlockDinosaurs(game),
        City.DRAGONS to UnlockDragons(game),
        City.MOON to UnlockMoon(game),
        City.SNOW to UnlockSnow(game),
        City.PISA to UnlockPisa(game),
        City.USA to UnlockUsa(game),
        City.ARGENTINA to UnlockArgentina(game),
        City.YEAR2099 to UnlockYear2099(game),
        City.STADIUM to UnlockStadium(game),
        City.EASTER to UnlockEaster(game),
        City.JAPAN to UnlockJapan(game),
        City.BIGBEN to UnlockBigBen(game),
    )

    /**
     * The visible cities in enum order, set in show(). Creator and custom appear only when they
     * are available.
     */
    private var cities: List<City> = emptyList()
    /**
     * Zero-based page index; the tabs are labelled from 1.
     */
    private var page = 0
    private val tabBounds = mutableListOf<Rectangle>()
    private val thumbBounds = mutableListOf<Rectangle>()
    /**
     * Height of two label lines at the label scale. layout() sets it, and drawCity() uses it to
     * place each label.
     */
    private var labelHeight = 0f

    /**
     * Rounds up: 20 cities with a page size of 9 give (20 + 8) / 9 = 3 pages.
     */
    private val pageCount get() = (cities.size + GameConfig.CITY_PAGE_SIZE - 1) / GameConfig.CITY_PAGE_SIZE

    override fun show() {
        cities = City.values().filter {
            when (it) {
                City.CREATOR -> game.creatorUnlocked
                City.CUSTOM -> game.customCharacterExists
                else -> true
            }
        }
        // Opens on the page that holds the selected city: index 11 with a page size of 9 gives
        // page 1. A selected city not in the list (indexOf gives -1) falls back to page 0.
        page = cities.indexOf(game.selectedCity).coerceAtLeast(0) / GameConfig.CITY_PAGE_SIZE
    }

    override fun render(delta: Float) {
        // Input is handled before drawing, so a tap on a tab or thumbnail shows in the same frame.
        handleInput()

        Gdx.gl.glClearColor(0.13f, 0.49f, 0.89f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // The selected city's background fills the screen behind the grid, so it changes as soon
        // as a city is chosen.
        TextureUtil.drawFullScreenBackground(game.batch, cityBackground(game, game.selectedCity))

        viewport.apply()
        game.batch.projectionMatrix = camera.combined
        game.batch.begin()
        drawTabs()
        // thumbBounds holds one rectangle per grid cell, filled by layout(). On a short last page
        // the extra cells go unused.
        pageCities().forEachIndexed { index, city -> drawCity(city, thumbBounds[index]) }
        game.batch.draw(game.backArrowTexture, backBounds.x, backBounds.y, backBounds.width, backBounds.height)
        game.batch.end()
    }

    /**
     * Returns the current page's slice of cities; the last page may hold fewer than
     * CITY_PAGE_SIZE.
     */
    private fun pageCities(): List<City> = cities.drop(page * GameConfig.CITY_PAGE_SIZE).take(GameConfig.CITY_PAGE_SIZE)

    /**
     * Tabs hang from the top of the view and the grid fills the height between them and the back
     * arrow, so the thumbnails grow on tall screens. Runs on every resize, which follows show.
     */
    private fun layout() {
        val tabY = viewport.worldHeight - GameConfig.CITY_GRID_TOP_MARGIN - GameConfig.CITY_TAB_SIZE
        // Spacing counts only between tabs: three tabs of size 40 with spacing 10 are 3*40 + 2*10
        // = 140 wide, starting at (WORLD_WIDTH - 140) / 2.
        val tabsWidth = pageCount * GameConfig.CITY_TAB_SIZE + (pageCount - 1) * GameConfig.CITY_TAB_SPACING
        tabBounds.clear()
        for (i in 0 until pageCount) {
            val x = (GameConfig.WORLD_WIDTH - tabsWidth) / 2f + i * (GameConfig.CITY_TAB_SIZE + GameConfig.CITY_TAB_SPACING)
            tabBounds += Rectangle(x, tabY, GameConfig.CITY_TAB_SIZE, GameConfig.CITY_TAB_SIZE)
        }

        val gridTop = tabY - GameConfig.CITY_TAB_TO_GRID_GAP
        val gridBottom = backBounds.y + backBounds.height + GameConfig.CITY_ROW_SPACING
        // Three equal rows. Each row holds a thumbnail, the label gap, the label room and the row
        // spacing, so thumbHeight is whatever remains.
        val rowHeight = (gridTop - gridBottom) / 3f
        // Room for a label of two lines under each thumbnail, measured at the label's scale.
        game.font.data.setScale(GameConfig.CITY_LABEL_FONT_SCALE)
        // This leaves the font at the label scale, which is harmless because every draw sets its
        // own scale before drawing text.
        labelHeight = game.font.lineHeight * 2f
        val thumbHeight = rowHeight - GameConfig.CITY_ROW_SPACING - GameConfig.CITY_LABEL_GAP - labelHeight
        val gridWidth = 3 * GameConfig.CITY_THUMB_WIDTH + 2 * GameConfig.CITY_THUMB_SPACING
        thumbBounds.clear()
        for (i in 0 until GameConfig.CITY_PAGE_SIZE) {
            // The column comes from i % 3 and the row from i / 3, with rows counted downward from
            // gridTop. The grid is always three columns by three rows.
            val x = (GameConfig.WORLD_WIDTH - gridWidth) / 2f + (i % 3) * (GameConfig.CITY_THUMB_WIDTH + GameConfig.CITY_THUMB_SPACING)
            val y = gridTop - (i / 3) * rowHeight - thumbHeight
            thumbBounds += Rectangle(x, y, GameConfig.CITY_THUMB_WIDTH, thumbHeight)
        }
    }

    private fun drawTabs() {
        game.font.data.setScale(GameConfig.CITY_TAB_FONT_SCALE)
        tabBounds.forEachIndexed { index, bounds ->
            game.batch.color = if (index == page) Color.WHITE else otherTabTint
            game.batch.draw(game.creditsSignTexture, bounds.x, bounds.y, bounds.width, bounds.height)
            // Resets the colour so later sprite draws are not tinted.
            game.batch.color = Color.WHITE
            TextUtil.drawCenteredInBox(
                game.batch, game.font, game.glyphLayout, (index + 1).toString(),
                bounds.x, bounds.y, bounds.width, bounds.height,
            )
        }
    }

    private fun drawCity(city: City, bounds: Rectangle) {
        val unlocked = game.isUnlocked(city)
        // The border is drawn before the thumbnail, grown by border on each side, so the thumbnail
        // sits on top of it.
        if (city == game.selectedCity) {
            val border = GameConfig.CITY_SELECTED_BORDER
            game.batch.color = selectedColor
            game.batch.draw(whitePixel, bounds.x - border, bounds.y - border, bounds.width + 2 * border, bounds.height + 2 * border)
        }
        // Locked cities are drawn darkened. The colour is reset right after so the lock icon and
        // text stay untinted.
        game.batch.color = if (unlocked) Color.WHITE else lockedTint
        TextureUtil.drawFit(game.batch, cityBackground(game, city), bounds.x, bounds.y, bounds.width, bounds.height)
        game.batch.color = Color.WHITE

        if (!unlocked) {
            // The lock icon is square, sized as a fraction of the thumbnail width, centred
            // horizontally and placed at a fraction of the height.
            val lockSize = bounds.width * GameConfig.CITY_LOCK_ICON_SIZE_FRACTION
            val lockCenterY = bounds.y + bounds.height * GameConfig.CITY_LOCK_ICON_Y_FRACTION
            game.batch.draw(game.lockTexture, bounds.x + (bounds.width - lockSize) / 2f, lockCenterY - lockSize / 2f, lockSize, lockSize)
            game.font.data.setScale(GameConfig.CITY_LOCK_TEXT_FONT_SCALE)
            TextUtil.drawCenteredBlockAt(
                game.batch, game.font, game.glyphLayout,
                listOf(uiStrings.unlockLine1, uiStrings.unlockLine2, uiStrings.unlockLine3, uiStrings.unlockLine4),
                bounds.x + bounds.width / 2f, bounds.y + bounds.height * GameConfig.CITY_LOCK_TEXT_Y_FRACTION,
                1.15f, Color.WHITE, shadowColor,
            )
        }

        // The label is wrapped at spaces to the cell's width and centred in the room below the
        // thumbnail.
        game.font.data.setScale(GameConfig.CITY_LABEL_FONT_SCALE)
        TextUtil.drawCenteredBlockAt(
            game.batch, game.font, game.glyphLayout,
            wrap(fullCityLabel(city, uiStrings), bounds.width + GameConfig.CITY_THUMB_SPACING),
            bounds.x + bounds.width / 2f, bounds.y - GameConfig.CITY_LABEL_GAP - labelHeight / 2f,
            GameConfig.CITY_LABEL_LINE_SPACING, Color.WHITE, shadowColor,
        )
    }

    /**
     * Greedy wrap: each word joins the last line if the joined text still fits, and otherwise
     * starts a new line. A word wider than maxWidth keeps a line of its own, unsplit. Widths are
     * measured at the font's current scale, so the caller sets the label scale first. Example: if
     * "A B" fits but "A B C" does not, the words A, B, C give ["A B", "C"].
     */
    private fun wrap(text: String, maxWidth: Float): List<String> {
        val lines = mutableListOf<String>()
        for (word in text.split(" ")) {
            val joined = lines.lastOrNull()?.let { "$it $word" }
            if (joined != null && TextUtil.width(game.font, game.glyphLayout, joined) <= maxWidth) {
                lines[lines.lastIndex] = joined
            } else {
                lines += word
            }
        }
        return lines
    }

    private fun handleInput() {
        // Only a fresh touch counts. Targets are tried in order (back arrow, tabs, thumbnails),
        // and the first hit ends the handling.
        val touch = InputUtil.justTouchedWorld(viewport) ?: return
        if (InputUtil.containsPoint(backBounds, touch)) {
            game.goToMenu()
            return
        }
        val tab = tabBounds.indexOfFirst { InputUtil.containsPoint(it, touch) }
        if (tab >= 0) {
            page = tab
            return
        }
        // Indices in pageCities match thumbBounds, so a tap on an empty cell of a short page
        // selects nothing.
        val city = pageCities().filterIndexed { index, _ -> InputUtil.containsPoint(thumbBounds[index], touch) }
            .firstOrNull() ?: return
        // A locked city with no entry in unlockers gets no ad, and the tap does nothing.
        if (game.isUnlocked(city)) {
            game.selectedCity = city
        } else {
            // The city unlocks only when the ad grants its reward; closing the ad changes nothing.
            unlockers[city]?.let { game.adsController.showRewardedAd(it) {} }
        }
    }

    override fun resize(width: Int, height: Int) {
        // centerCamera true puts the world's origin at the bottom-left of the view; layout() then
        // uses the new world height.
        viewport.update(width, height, true)
        layout()
    }

    override fun pause() {}

    override fun resume() {}

    override fun hide() {}

    /**
     * Only the white pixel is owned here; the shared textures, font and batch are freed by the
     * game.
     */
    override fun dispose() {
        whitePixel.dispose()
    }
}
