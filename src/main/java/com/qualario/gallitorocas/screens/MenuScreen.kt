/*
 * Draws and runs the main menu. It shows a city-themed background, an outlined title, a bobbing
 * animated bird matched to the selected city, and a set of tappable signs. All button rectangles
 * are computed once, at construction, in world units and kept to each texture's aspect ratio. They
 * stack from the bottom up: create, then the city and records pair, then name, then play. The
 * sound icon and credits sign sit in the top corners, with the title below them. Each frame
 * advances two timers, handles a tap, then draws everything inside one begin/end pair on the
 * game's shared batch.
 */
package com.qualario.gallitorocas.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.GameConfig.CITY_BUTTON_WIDTH
import com.qualario.gallitorocas.GameConfig.CREATE_BUTTON_WIDTH
import com.qualario.gallitorocas.GameConfig.CREDITS_SIGN_WIDTH
import com.qualario.gallitorocas.GameConfig.ICON_MARGIN
import com.qualario.gallitorocas.GameConfig.MENU_BIRD_FLAP_INTERVAL
import com.qualario.gallitorocas.GameConfig.MENU_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.MENU_BOTTOM_MARGIN
import com.qualario.gallitorocas.GameConfig.MENU_BUTTON_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.MENU_BUTTON_GAP
import com.qualario.gallitorocas.GameConfig.MENU_TITLE_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.MENU_TITLE_OUTLINE
import com.qualario.gallitorocas.GameConfig.NAME_BUTTON_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.NAME_BUTTON_WIDTH
import com.qualario.gallitorocas.GameConfig.PLAY_BUTTON_WIDTH
import com.qualario.gallitorocas.GameConfig.RECORDS_BUTTON_WIDTH
import com.qualario.gallitorocas.GameConfig.SOUND_ICON_WIDTH
import com.qualario.gallitorocas.GameConfig.TITLE_TO_ICONS_GAP
import com.qualario.gallitorocas.GameConfig.WORLD_HEIGHT
import com.qualario.gallitorocas.GameConfig.WORLD_WIDTH
import com.qualario.gallitorocas.InputUtil
import com.qualario.gallitorocas.TextUtil
import com.qualario.gallitorocas.TextureUtil
import com.qualario.gallitorocas.UiStrings
import com.qualario.gallitorocas.cityBackground

class MenuScreen(
    private val game: GallitoDeLasRocasGame,
    private val uiStrings: UiStrings
) : Screen {
    private val titleColor = Color(0.92f, 0.24f, 0.24f, 1f)
    /**
     * Each height keeps the texture's aspect ratio, as height = texHeight * width / texWidth. For
     * example, a 64x32 texture drawn 40 wide gets height 20. The records, city, create and name
     * heights use the credits sign texture's proportions because those buttons are drawn with that
     * texture.
     */
    private val soundIconHeight = game.soundOnTexture.height * SOUND_ICON_WIDTH / game.soundOnTexture.width
    private val creditsSignHeight = game.creditsSignTexture.height * CREDITS_SIGN_WIDTH / game.creditsSignTexture.width
    private val playButtonHeight = game.playButtonTexture.height * PLAY_BUTTON_WIDTH / game.playButtonTexture.width
    private val recordsButtonHeight = game.creditsSignTexture.height * RECORDS_BUTTON_WIDTH / game.creditsSignTexture.width
    private val cityButtonHeight = game.creditsSignTexture.height * CITY_BUTTON_WIDTH / game.creditsSignTexture.width
    /**
     * World y grows upward, so the top-left icon's y is the world height minus the margin and its
     * own height.
     */
    private val soundIconBounds = Rectangle(ICON_MARGIN, WORLD_HEIGHT - ICON_MARGIN - soundIconHeight, SOUND_ICON_WIDTH, soundIconHeight)
    private val creditsBounds = Rectangle(
        WORLD_WIDTH - ICON_MARGIN - CREDITS_SIGN_WIDTH,
        WORLD_HEIGHT - ICON_MARGIN - creditsSignHeight,
        CREDITS_SIGN_WIDTH,
        creditsSignHeight
    )
    /**
     * This is the lower edge of whichever corner icon reaches further down. The title is drawn
     * TITLE_TO_ICONS_GAP below it, which keeps it clear of both icons even when they differ in
     * height.
     */
    private val iconRowBottom = minOf(soundIconBounds.y, creditsBounds.y)
    private val createButtonHeight = game.creditsSignTexture.height * CREATE_BUTTON_WIDTH / game.creditsSignTexture.width
    /**
     * The create button is centred horizontally and sits MENU_BOTTOM_MARGIN above the bottom edge.
     * Every row above it is stacked from its top edge.
     */
    private val createBounds = Rectangle((WORLD_WIDTH - CREATE_BUTTON_WIDTH) / 2f, MENU_BOTTOM_MARGIN, CREATE_BUTTON_WIDTH, createButtonHeight)
    private val bottomRowY = createBounds.y + createBounds.height + MENU_BUTTON_GAP
    private val bottomPairWidth = 190f
    /**
     * The start x centres a fixed 190-unit span. The city and records pair is therefore centred
     * only when CITY_BUTTON_WIDTH + 14 + RECORDS_BUTTON_WIDTH comes to 190.
     */
    private val bottomPairStartX = WORLD_WIDTH / 2f - bottomPairWidth / 2f
    private val cityBounds = Rectangle(bottomPairStartX, bottomRowY, CITY_BUTTON_WIDTH, cityButtonHeight)
    private val recordsBounds = Rectangle(
        bottomPairStartX + cityBounds.width + 14f,
        bottomRowY,
        RECORDS_BUTTON_WIDTH,
        recordsButtonHeight
    )
    private val nameButtonHeight = game.creditsSignTexture.height * NAME_BUTTON_WIDTH / game.creditsSignTexture.width
    /**
     * The name row starts above the taller of the city and records buttons, so the rows cannot
     * overlap when those two heights differ.
     */
    private val nameBounds = Rectangle(
        (WORLD_WIDTH - NAME_BUTTON_WIDTH) / 2f,
        bottomRowY + maxOf(cityBounds.height, recordsBounds.height) + MENU_BUTTON_GAP,
        NAME_BUTTON_WIDTH,
        nameButtonHeight
    )
    private val playBounds = Rectangle(
        (WORLD_WIDTH - PLAY_BUTTON_WIDTH) / 2f,
        nameBounds.y + nameBounds.height + MENU_BUTTON_GAP,
        PLAY_BUTTON_WIDTH,
        playButtonHeight
    )
    /**
     * bobElapsed drives the sine bob and flapElapsed picks the animation frame. Both are reset in
     * show, so each visit starts on the first frame with zero bob offset.
     */
    private var bobElapsed = 0f
    private var flapElapsed = 0f

    override fun show() {
        flapElapsed = 0f
        bobElapsed = 0f
    }

    /**
     * Input is handled before drawing. A sound toggle made this frame is therefore already
     * reflected when the icon texture is chosen from soundEnabled further down.
     */
    override fun render(delta: Float) {
        flapElapsed += delta
        bobElapsed += delta
        handleInput()
        Gdx.gl.glClearColor(0.13f, 0.49f, 0.89f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        TextureUtil.drawFullScreenBackground(game.batch, cityBackground(game, game.selectedCity))

        // Applying the viewport and camera makes the following draws use the same world
        // coordinates as the bounds rectangles and as the touch conversion in handleInput.
        game.viewport.apply()
        game.batch.projectionMatrix = game.camera.combined
        game.batch.begin()

        // The font scale is shared state on game.font and persists across calls and frames. Each
        // text draw below therefore sets its own scale right before drawing.
        game.font.data.setScale(MENU_TITLE_FONT_SCALE)
        TextUtil.drawOutlinedCentered(
            game.batch,
            game.font,
            game.glyphLayout,
            uiStrings.gameTitle,
            iconRowBottom - TITLE_TO_ICONS_GAP,
            titleColor,
            Color.WHITE,
            MENU_TITLE_OUTLINE
        )

        // Animation frames advance every 0.18 s
        val showFirstFrame = ((flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % 2) == 0
        // This when is an expression with no else branch, so every City constant needs a branch
        // here for it to compile. Two-frame cities alternate on the parity of elapsed intervals:
        // at 2.5 intervals the index is 2, which is even, so the first frame shows. List-based
        // cities cycle through all their frames by modulo: with 4 frames at 5.2 intervals the
        // index is 5 % 4 = 1, the second frame.
        val birdTexture = when (game.selectedCity) {
            City.AREQUIPA -> if (showFirstFrame) game.condorFlap1 else game.condorFlap2
            City.IQUITOS -> if (showFirstFrame) game.tucanFlap1 else game.tucanFlap2
            City.MEXICO -> if (showFirstFrame) game.quetzalFlap1 else game.quetzalFlap2
            City.BRASIL -> if (showFirstFrame) game.piranhaFlap1 else game.piranhaFlap2
            City.EGYPT -> if (showFirstFrame) game.ibisFlap1 else game.ibisFlap2
            City.PARIS -> if (showFirstFrame) game.parisBirdFlap1 else game.parisBirdFlap2
            City.ROME -> if (showFirstFrame) game.romeBirdFlap1 else game.romeBirdFlap2
            City.MAURITIUS -> if (showFirstFrame) game.mauritiusBirdFlap1 else game.mauritiusBirdFlap2
            City.NEPAL -> if (showFirstFrame) game.nepalBirdFlap1 else game.nepalBirdFlap2
            City.CHINA -> if (showFirstFrame) game.chinaBirdFlap1 else game.chinaBirdFlap2
            City.RIO -> if (showFirstFrame) game.rioBirdFlap1 else game.rioBirdFlap2
            City.DINOSAURS -> if (showFirstFrame) game.dinoBirdFlap1 else game.dinoBirdFlap2
            City.DRAGONS -> if (showFirstFrame) game.dragonBirdFlap1 else game.dragonBirdFlap2
            City.MOON -> if (showFirstFrame) game.lunaBirdFlap1 else game.lunaBirdFlap2
            City.SNOW -> if (showFirstFrame) game.snowBirdFlap1 else game.snowBirdFlap2
            City.PISA -> if (showFirstFrame) game.pisaBirdFlap1 else game.pisaBirdFlap2
            City.USA -> if (showFirstFrame) game.usaBirdFlap1 else game.usaBirdFlap2
            City.ARGENTINA -> if (showFirstFrame) game.argentinaBirdFlap1 else game.argentinaBirdFlap2
            City.YEAR2099 -> if (showFirstFrame) game.year2099BirdFlap1 else game.year2099BirdFlap2
            City.EASTER -> game.easterBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.JAPAN -> game.japanBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.BIGBEN -> game.bigbenBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.JESUSMARIA -> game.jesusMariaBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.STADIUM -> game.stadiumBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.CREATOR -> game.creatorBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.CUSTOM -> game.customBirdFrames().let { it[(flapElapsed / MENU_BIRD_FLAP_INTERVAL).toInt() % it.size] }
            City.CUZCO -> if (showFirstFrame) game.flappyFrame1 else game.flappyFrame2
        }
        // The bird is drawn MENU_BIRD_WIDTH wide, with its height scaled from the chosen frame's
        // own proportions.
        val birdHeight = birdTexture.height * MENU_BIRD_WIDTH / birdTexture.width
        // Amplitude is plus or minus 8 units at 2.4 rad/s, giving a period of about 2.62 seconds.
        val birdBob = MathUtils.sin(bobElapsed * 2.4f) * 8f
        // The vertical centre swings between about 260.45 and 276.45.
        val birdY = 268.44998f + birdBob
        // x = 121 with width 78 centres the bird on x = 160. birdY is its vertical centre.
        game.batch.draw(birdTexture, (WORLD_WIDTH - MENU_BIRD_WIDTH) / 2f, birdY - birdHeight / 2f, MENU_BIRD_WIDTH, birdHeight)
        game.batch.draw(game.playButtonTexture, playBounds.x, playBounds.y, playBounds.width, playBounds.height)
        // The name sign reuses the credits sign texture as its backdrop.
        game.batch.draw(game.creditsSignTexture, nameBounds.x, nameBounds.y, nameBounds.width, nameBounds.height)

        // ifBlank shows the set-name prompt when the stored name is empty or only whitespace.
        game.font.data.setScale(NAME_BUTTON_FONT_SCALE)
        TextUtil.drawCenteredInBox(
            game.batch,
            game.font,
            game.glyphLayout,
            game.playerName.ifBlank { uiStrings.setNameButton },
            nameBounds.x,
            nameBounds.y,
            nameBounds.width,
            nameBounds.height
        )

        game.batch.draw(game.creditsSignTexture, cityBounds.x, cityBounds.y, cityBounds.width, cityBounds.height)
        game.font.data.setScale(MENU_BUTTON_FONT_SCALE)
        TextUtil.drawCenteredInBox(
            game.batch,
            game.font,
            game.glyphLayout,
            uiStrings.cityButton,
            cityBounds.x,
            cityBounds.y,
            cityBounds.width,
            cityBounds.height
        )

        game.batch.draw(game.creditsSignTexture, recordsBounds.x, recordsBounds.y, recordsBounds.width, recordsBounds.height)
        game.font.data.setScale(MENU_BUTTON_FONT_SCALE)
        TextUtil.drawCenteredInBox(
            game.batch,
            game.font,
            game.glyphLayout,
            uiStrings.recordsButton,
            recordsBounds.x,
            recordsBounds.y,
            recordsBounds.width,
            recordsBounds.height
        )

        game.batch.draw(game.creditsSignTexture, createBounds.x, createBounds.y, createBounds.width, createBounds.height)
        // A fixed scale of 0.22 is used here so the two-line label fits the create box.
        // drawCenteredBlockInBox centres both lines together as one block.
        game.font.data.setScale(0.22f)
        TextUtil.drawCenteredBlockInBox(
            game.batch,
            game.font,
            game.glyphLayout,
            listOf(uiStrings.createCharacterButton, uiStrings.createCharacterButtonLine2),
            createBounds.x,
            createBounds.y,
            createBounds.width,
            createBounds.height
        )

        // The icon follows the current soundEnabled value on every frame.
        val soundTexture = if (game.soundEnabled) game.soundOnTexture else game.soundOffTexture
        game.batch.draw(soundTexture, soundIconBounds.x, soundIconBounds.y, soundIconBounds.width, soundIconBounds.height)

        game.batch.draw(game.creditsSignTexture, creditsBounds.x, creditsBounds.y, creditsBounds.width, creditsBounds.height)
        game.font.data.setScale(MENU_BUTTON_FONT_SCALE)
        TextUtil.drawCenteredInBox(
            game.batch,
            game.font,
            game.glyphLayout,
            uiStrings.credits,
            creditsBounds.x,
            creditsBounds.y,
            creditsBounds.width,
            creditsBounds.height
        )
        // Every draw above falls between this end and the single begin, including the text calls
        // that rely on the batch being open.
        game.batch.end()
    }

    /**
     * Only the first rectangle in this order that contains the touch acts, so a single tap
     * triggers at most one action.
     */
    private fun handleInput() {
        val touch = InputUtil.justTouchedWorld(game.viewport)
        when {
            InputUtil.containsPoint(soundIconBounds, touch) -> game.toggleSound()
            InputUtil.containsPoint(creditsBounds, touch) -> game.goToCredits()
            InputUtil.containsPoint(playBounds, touch) -> game.goToGame()
            InputUtil.containsPoint(nameBounds, touch) -> promptForName()
            InputUtil.containsPoint(cityBounds, touch) -> game.goToCity()
            InputUtil.containsPoint(recordsBounds, touch) -> game.goToRecords()
            InputUtil.containsPoint(createBounds, touch) -> game.openCharacterCreator()
        }
    }

    /**
     * The dialog is prefilled with the current name. Confirming stores the text exactly as
     * entered, even if it is empty, in which case the prompt label shows again. Cancelling leaves
     * the name unchanged.
     */
    private fun promptForName() {
        Gdx.input.getTextInput(
            object : Input.TextInputListener {
                override fun input(text: String) {
                    game.playerName = text
                }

                override fun canceled() = Unit
            },
            uiStrings.nameDialogTitle,
            game.playerName,
            uiStrings.nameDialogHint
        )
    }

    /**
     * The shared viewport is updated with the camera centred. This keeps the drawing and the
     * touch-to-world conversion in agreement after a window size change.
     */
    override fun resize(width: Int, height: Int) {
        game.viewport.update(width, height, true)
    }

    /**
     * The screen owns no resources, since every texture and font it draws belongs to the game
     * object.
     */
    override fun dispose() = Unit

    override fun hide() = Unit

    override fun pause() = Unit

    override fun resume() = Unit
}
