/*
 * Runs one round of a tap-to-flap game on top of libGDX, in three states. In READY the bird bobs
 * in place, in PLAYING the bird and a reused pool of pillars move with scoring and collision, and
 * in GAME_OVER the world freezes behind a results panel offering revive, retry or back. Each
 * frame, render clamps the time step, reads input, advances the current state and then draws, so
 * input changes take effect in the same frame. resetGame picks the bird and pillar skins from
 * game.selectedCity and respawns the pool. It reads viewport.worldHeight, so the viewport must be
 * sized first, which show does.
 */
package com.qualario.gallitorocas.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.utils.viewport.ExtendViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.qualario.gallitorocas.Bird
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.cityBackground
import com.qualario.gallitorocas.CustomCharacter
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.GameConfig
import com.qualario.gallitorocas.GameConfig.ARGENTINA_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.BACK_ARROW_WIDTH
import com.qualario.gallitorocas.GameConfig.BIGBEN_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.BIGBEN_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.CHINA_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.CREATOR_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.CUSTOM_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.DINO_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.DODO_WIDTH
import com.qualario.gallitorocas.GameConfig.DRAGON_WIDTH
import com.qualario.gallitorocas.GameConfig.EASTER_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.GAME_OVER_BACK_ARROW_WIDTH
import com.qualario.gallitorocas.GameConfig.GAME_OVER_TEXT_OUTLINE
import com.qualario.gallitorocas.GameConfig.GAME_OVER_TITLE_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.GROUND_Y
import com.qualario.gallitorocas.GameConfig.IBIS_WIDTH
import com.qualario.gallitorocas.GameConfig.JAPAN_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.JESUSMARIA_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.JESUSMARIA_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.MAURITIUS_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.MESSAGE_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.MESSAGE_LINE_SPACING
import com.qualario.gallitorocas.GameConfig.MOON_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.NEPAL_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.PIPE_SPACING
import com.qualario.gallitorocas.GameConfig.PIPE_WIDTH
import com.qualario.gallitorocas.GameConfig.PIRANHA_WIDTH
import com.qualario.gallitorocas.GameConfig.PISA_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.PISA_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.QUETZAL_WIDTH
import com.qualario.gallitorocas.GameConfig.RETRY_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.REVIVE_BUTTON_HEIGHT
import com.qualario.gallitorocas.GameConfig.REVIVE_BUTTON_WIDTH
import com.qualario.gallitorocas.GameConfig.REVIVE_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.REVIVE_SAFE_GAP
import com.qualario.gallitorocas.GameConfig.RIO_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.RIO_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.SCORE_FONT_SCALE
import com.qualario.gallitorocas.GameConfig.SNOW_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.SNOW_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.STADIUM_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.STAR_COUNT
import com.qualario.gallitorocas.GameConfig.STAR_SIZE
import com.qualario.gallitorocas.GameConfig.STAR_SPACING
import com.qualario.gallitorocas.GameConfig.USA_BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.USA_PIPE_HITBOX_INSET
import com.qualario.gallitorocas.GameConfig.WORLD_HEIGHT
import com.qualario.gallitorocas.GameConfig.WORLD_WIDTH
import com.qualario.gallitorocas.GameConfig.YEAR2099_BIRD_WIDTH
import com.qualario.gallitorocas.InputUtil
import com.qualario.gallitorocas.RockPillar
import com.qualario.gallitorocas.TextUtil
import com.qualario.gallitorocas.UiStrings
import kotlin.math.ceil

class GameScreen(
    private val game: GallitoDeLasRocasGame,
    private val uiStrings: UiStrings,
) : Screen {
    private val camera = OrthographicCamera()
    /**
     * ExtendViewport keeps at least WORLD_WIDTH by WORLD_HEIGHT visible and extends one axis to
     * fit the screen, so viewport.worldHeight can exceed WORLD_HEIGHT on tall screens; ceilings,
     * the top clamp and top-anchored HUD text therefore read viewport.worldHeight instead of the
     * constant.
     */
    private val viewport: Viewport = ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, camera)

    /**
     * First assigned in resetGame, which show calls; rendering before show would throw on this
     * lateinit property.
     */
    private lateinit var bird: Bird

    /**
     * A fixed pool filled once in init; afterwards pillars are only repositioned and reskinned,
     * never added or removed.
     */
    private val pipes = mutableListOf<RockPillar>()
    private var state = State.READY

    /**
     * Sum of clamped frame steps since the last reset; only the READY bob reads it.
     */
    private var elapsed = 0f
    private var score = 0
    /**
     * Best score shown on the results panel, updated locally by finalizeRun so a fresh save is
     * reflected without reloading.
     */
    private var personalBest = 0

    /**
     * Used both as the bird's starting Y in resetGame and as the bob base in READY, so both agree
     * on the same height.
     */
    private var readyBaseY = 273f
    // Posiciones Y de los textos HUD medidas desde el techo del viewport
    private val readyTextTopOffset = 100.100006f
    private val scoreTextTopOffset = 54.600006f
    private val gameOverTitleTopOffset = 118.29999f
    private val gameOverColor = Color(0.92f, 0.24f, 0.24f, 1f)
    private val retryColor = Color(0.95f, 0.45f, 0.68f, 1f)
    private val reviveColor = Color(1.0f, 0.55f, 0.1f, 1f)
    /**
     * Horizontally centred in the fixed world width at a fixed Y, not relative to the viewport
     * top; the same rectangle is used for the tap test and to place the revive label.
     */
    private val reviveBounds = Rectangle(
        (WORLD_WIDTH - REVIVE_BUTTON_WIDTH) / 2f, 293.475f, REVIVE_BUTTON_WIDTH, REVIVE_BUTTON_HEIGHT
    )
    private val earnedStarColor = Color(1.0f, 0.82f, 0.15f, 1f)
    /**
     * Alpha 0.35 tints unearned stars as faded white.
     */
    private val emptyStarColor = Color(1f, 1f, 1f, 0.35f)
    /**
     * Keeps the arrow texture's aspect ratio at the configured width, e.g. a 64x32 texture at
     * width 40 gives height 20.
     */
    private val backArrowHeight =
        game.backArrowTexture.height * BACK_ARROW_WIDTH / game.backArrowTexture.width
    /**
     * Shared by the READY hit test and the READY draw, so the tappable area matches what is shown.
     */
    private val backArrowBounds = Rectangle(
        (WORLD_WIDTH - BACK_ARROW_WIDTH) / 2f, 15.925f, BACK_ARROW_WIDTH, backArrowHeight
    )
    private val gameOverBackArrowHeight =
        game.backArrowTexture.height * GAME_OVER_BACK_ARROW_WIDTH / game.backArrowTexture.width
    /**
     * Same sizing as the READY arrow but with the game-over width; used both to draw and to
     * hit-test on the results panel.
     */
    private val gameOverBackArrowBounds = Rectangle(
        (WORLD_WIDTH - GAME_OVER_BACK_ARROW_WIDTH) / 2f, 15.925f, GAME_OVER_BACK_ARROW_WIDTH, gameOverBackArrowHeight
    )

    /**
     * Set per run by resetGame; while empty, applyNextPipeVariant returns early and the pillar
     * keeps its current textures.
     */
    private var pipeVariants: List<PipeTextures> = emptyList()
    /**
     * -1 means nothing picked yet, so the first draw accepts any index.
     */
    private var lastPipeVariantIndex: Int = -1

    private enum class State { READY, PLAYING, GAME_OVER }

    /**
     * One pillar skin: cap and repeating body textures for each half, plus the inset that is
     * copied onto the pillar's hitboxInset (0 unless given).
     */
    private class PipeTextures(
        val bottomCap: Texture,
        val bottomTile: Texture,
        val topCap: Texture,
        val topTile: Texture,
        val hitboxInset: Float = 0f,
    )

    /**
     * Only BRASIL yields more than one skin (its base coral set plus green and blue); CUSTOM
     * delegates to game.customBaseCity, and every other city gets a single-entry list.
     */
    private fun pipeVariantsFor(city: City): List<PipeTextures> = when (city) {
        City.BRASIL -> listOf(
            pipeTexturesFor(City.BRASIL),
            PipeTextures(
                game.coralPipeCapBottomGreenTexture,
                game.coralPipeBodyGreenTexture,
                game.coralPipeCapTopGreenTexture,
                game.coralPipeBodyGreenTexture,
            ),
            PipeTextures(
                game.coralPipeCapBottomBlueTexture,
                game.coralPipeBodyBlueTexture,
                game.coralPipeCapTopBlueTexture,
                game.coralPipeBodyBlueTexture,
            ),
        )
        City.CUSTOM -> pipeVariantsFor(game.customBaseCity)
        else -> listOf(pipeTexturesFor(city))
    }

    /**
     * Picks a random skin that differs from the previous pick whenever more than one exists. For
     * example, with 3 variants and lastPipeVariantIndex 1, a draw of 1 is rerolled until 0 or 2
     * comes up. With a single variant the loop is skipped and that skin is reused. All five fields
     * are copied onto the pillar.
     */
    private fun applyNextPipeVariant(pipe: RockPillar) {
        if (pipeVariants.isEmpty()) return
        var index = pipeVariants.indices.random()
        if (pipeVariants.size > 1) {
            while (index == lastPipeVariantIndex) {
                index = pipeVariants.indices.random()
            }
        }
        lastPipeVariantIndex = index
        val variant = pipeVariants[index]
        pipe.bottomCap = variant.bottomCap
        pipe.bottomTile = variant.bottomTile
        pipe.topCap = variant.topCap
        pipe.topTile = variant.topTile
        pipe.hitboxInset = variant.hitboxInset
    }

    /**
     * This when has no else branch, so it must name every City; a new City will not compile until
     * a branch is added here. Some cities reuse one texture for all four slots, and only some pass
     * a hitboxInset.
     */
    private fun pipeTexturesFor(city: City): PipeTextures = when (city) {
        City.CUZCO -> PipeTextures(
            game.rockTexture,
            game.rockTexture,
            game.rockTexture,
            game.rockTexture,
        )
        City.BRASIL -> PipeTextures(
            game.coralPipeCapBottomTexture,
            game.coralPipeBodyTexture,
            game.coralPipeCapTopTexture,
            game.coralPipeBodyTexture,
        )
        City.IQUITOS -> PipeTextures(
            game.iquitosPipeCapBottomTexture,
            game.iquitosPipeBodyTexture,
            game.iquitosPipeCapTopTexture,
            game.iquitosPipeBodyTexture,
        )
        City.AREQUIPA -> PipeTextures(
            game.arequipaPipeCapBottomTexture,
            game.arequipaPipeBodyTexture,
            game.arequipaPipeCapTopTexture,
            game.arequipaPipeBodyTexture,
        )
        City.MEXICO -> PipeTextures(
            game.mexicoPipeCapBottomTexture,
            game.mexicoPipeTexture,
            game.mexicoPipeCapTopTexture,
            game.mexicoPipeTexture,
        )
        City.EGYPT -> PipeTextures(
            game.egyptPipeTexture,
            game.egyptPipeTexture,
            game.egyptPipeTexture,
            game.egyptPipeTexture,
        )
        City.SNOW -> PipeTextures(
            game.snowPipeCapBottomTexture,
            game.snowPipeBodyTexture,
            game.snowPipeCapTopTexture,
            game.snowPipeBodyTexture,
            hitboxInset = SNOW_PIPE_HITBOX_INSET,
        )
        City.PISA -> PipeTextures(
            game.pisaPipeCapBottomTexture,
            game.pisaPipeBodyTexture,
            game.pisaPipeCapTopTexture,
            game.pisaPipeBodyTexture,
            hitboxInset = PISA_PIPE_HITBOX_INSET,
        )
        City.USA -> PipeTextures(
            game.usaPipeCapBottomTexture,
            game.usaPipeBodyTexture,
            game.usaPipeCapTopTexture,
            game.usaPipeBodyTexture,
            hitboxInset = USA_PIPE_HITBOX_INSET,
        )
        City.EASTER -> PipeTextures(
            game.easterPipeCapBottomTexture,
            game.easterPipeBodyTexture,
            game.easterPipeCapTopTexture,
            game.easterPipeBodyTexture,
        )
        City.BIGBEN -> PipeTextures(
            game.bigbenPipeCapBottomTexture,
            game.bigbenPipeBodyTexture,
            game.bigbenPipeCapTopTexture,
            game.bigbenPipeBodyTexture,
            hitboxInset = BIGBEN_PIPE_HITBOX_INSET,
        )
        City.JAPAN -> PipeTextures(
            game.japanPipeCapBottomTexture,
            game.japanPipeBodyTexture,
            game.japanPipeCapTopTexture,
            game.japanPipeBodyTexture,
        )
        City.JESUSMARIA -> PipeTextures(
            game.jesusMariaPipeCapBottomTexture,
            game.jesusMariaPipeBodyTexture,
            game.jesusMariaPipeCapTopTexture,
            game.jesusMariaPipeBodyTexture,
            hitboxInset = JESUSMARIA_PIPE_HITBOX_INSET,
        )
        City.STADIUM -> PipeTextures(
            game.stadiumPipeCapBottomTexture,
            game.stadiumPipeBodyTexture,
            game.stadiumPipeCapTopTexture,
            game.stadiumPipeBodyTexture,
        )
        City.YEAR2099 -> PipeTextures(
            game.year2099PipeCapBottomTexture,
            game.year2099PipeBodyTexture,
            game.year2099PipeCapTopTexture,
            game.year2099PipeBodyTexture,
        )
        City.ARGENTINA -> PipeTextures(
            game.argentinaPipeCapBottomTexture,
            game.argentinaPipeBodyTexture,
            game.argentinaPipeCapTopTexture,
            game.argentinaPipeBodyTexture,
        )
        City.CREATOR -> PipeTextures(
            game.creatorPipeCapBottomTexture,
            game.creatorPipeBodyTexture,
            game.creatorPipeCapTopTexture,
            game.creatorPipeBodyTexture,
        )
        City.MOON -> PipeTextures(
            game.lunaPipeCapBottomTexture,
            game.lunaPipeBodyTexture,
            game.lunaPipeCapTopTexture,
            game.lunaPipeBodyTexture,
        )
        City.DRAGONS -> PipeTextures(
            game.dragonPipeCapBottomTexture,
            game.dragonPipeBodyTexture,
            game.dragonPipeCapTopTexture,
            game.dragonPipeBodyTexture,
        )
        City.DINOSAURS -> PipeTextures(
            game.dinoPipeCapBottomTexture,
            game.dinoPipeBodyTexture,
            game.dinoPipeCapTopTexture,
            game.dinoPipeBodyTexture,
        )
        City.RIO -> PipeTextures(
            game.rioPipeCapBottomTexture,
            game.rioPipeBodyTexture,
            game.rioPipeCapTopTexture,
            game.rioPipeBodyTexture,
            hitboxInset = RIO_PIPE_HITBOX_INSET,
        )
        City.CHINA -> PipeTextures(
            game.chinaPipeCapBottomTexture,
            game.chinaPipeBodyTexture,
            game.chinaPipeCapTopTexture,
            game.chinaPipeBodyTexture,
        )
        City.NEPAL -> PipeTextures(
            game.nepalPipeCapBottomTexture,
            game.nepalPipeBodyTexture,
            game.nepalPipeCapTopTexture,
            game.nepalPipeBodyTexture,
        )
        City.MAURITIUS -> PipeTextures(
            game.mauritiusPipeBottomTexture,
            game.mauritiusPipeBodyTexture,
            game.mauritiusPipeTopTexture,
            game.mauritiusPipeBodyTexture,
            hitboxInset = MAURITIUS_PIPE_HITBOX_INSET,
        )
        City.ROME -> PipeTextures(
            game.romePipeBottomTexture,
            game.romePipeBottomTexture,
            game.romePipeTopTexture,
            game.romePipeTopTexture,
        )
        City.PARIS -> PipeTextures(
            game.parisPipeBottomTexture,
            game.parisPipeBottomTexture,
            game.parisPipeTopTexture,
            game.parisPipeTopTexture,
        )
        // CUSTOM resolves to the skin of game.customBaseCity.
        City.CUSTOM -> pipeTexturesFor(game.customBaseCity)
    }

    /**
     * Exhaustive like pipeTexturesFor; CUSTOM is resolved by the shared cityBackground helper from
     * the base city.
     */
    private fun backgroundTextureFor(city: City): Texture = when (city) {
        City.CUZCO -> game.backgroundTexture
        City.BRASIL -> game.amazonReefBackgroundTexture
        City.IQUITOS -> game.iquitosBackgroundTexture
        City.AREQUIPA -> game.arequipaBackgroundTexture
        City.MEXICO -> game.mexicoBackgroundTexture
        City.EGYPT -> game.egyptBackgroundTexture
        City.SNOW -> game.snowBackgroundTexture
        City.PISA -> game.pisaBackgroundTexture
        City.USA -> game.usaBackgroundTexture
        City.EASTER -> game.easterBackgroundTexture
        City.BIGBEN -> game.bigbenBackgroundTexture
        City.JAPAN -> game.japanBackgroundTexture
        City.JESUSMARIA -> game.jesusMariaBackgroundTexture
        City.STADIUM -> game.stadiumBackgroundTexture
        City.YEAR2099 -> game.year2099BackgroundTexture
        City.ARGENTINA -> game.argentinaBackgroundTexture
        City.CREATOR -> game.creatorBackgroundTexture
        City.MOON -> game.lunaBackgroundTexture
        City.DRAGONS -> game.dragonBackgroundTexture
        City.DINOSAURS -> game.dinoBackgroundTexture
        City.RIO -> game.rioBackgroundTexture
        City.CHINA -> game.chinaBackgroundTexture
        City.NEPAL -> game.nepalBackgroundTexture
        City.MAURITIUS -> game.mauritiusBackgroundTexture
        City.ROME -> game.romeBackgroundTexture
        City.PARIS -> game.parisBackgroundTexture
        City.CUSTOM -> cityBackground(game, game.customBaseCity)
    }

    init {
        // show later calls viewport.update with centerCamera true, which recentres the camera on
        // the viewport's world size; this initial position only covers the time before that.
        camera.position.set(
            WORLD_WIDTH / 2f,
            WORLD_HEIGHT / 2f,
            0f
        )

        // Pre-spawn the pipes, starting off screen to the right.
        val pipeCount = ceil(WORLD_WIDTH / PIPE_SPACING).toInt() + 2
        // The pool starts with CUZCO textures; resetGame reskins every pillar for the selected
        // city before play.
        val defaultPipe = pipeTexturesFor(City.CUZCO)
        // Pillars start one spacing beyond the right edge and are laid out one spacing apart.
        // Combined with the +2 count, an illustrative width of 480 and spacing of 200 gives
        // ceil(2.4)+2 = 5 pillars at 680, 880, 1080, 1280 and 1480.
        var nextSpawn = WORLD_WIDTH + PIPE_SPACING
        repeat(pipeCount) {
            pipes += RockPillar(
                bottomCap = defaultPipe.bottomCap,
                bottomTile = defaultPipe.bottomTile,
                topCap = defaultPipe.topCap,
                topTile = defaultPipe.topTile,
                startX = nextSpawn,
            )
            nextSpawn += PIPE_SPACING
        }
    }

    override fun show() {
        // Cleared before the load so a best from an earlier visit to this screen is not shown if
        // the callback does not supply one; the callback overwrites it with the stored value.
        personalBest = 0
        game.loadPersonalBest { personalBest = it }
        // libGDX shows a screen before it resizes it, so the viewport is sized here: resetGame
        // places the gaps under its height.
        viewport.update(Gdx.graphics.width, Gdx.graphics.height, true)
        resetGame()
    }

    private fun resetGame() {
        state = State.READY
        score = 0
        elapsed = 0f
        // The bird skin follows the selected city. Most cities pass two flap frames; YEAR2099 and
        // CREATOR pass frame lists with their own frameDuration, and CUSTOM also passes an
        // explicit hitbox from CustomCharacter. Omitted visualWidth arguments use Bird's defaults.
        bird = when (game.selectedCity) {
            City.BRASIL -> Bird(
                game.piranhaFlap1,
                game.piranhaFlap2,
                visualWidth = PIRANHA_WIDTH,
            )
            City.IQUITOS -> Bird(game.tucanFlap1, game.tucanFlap2)
            City.AREQUIPA -> Bird(game.condorFlap1, game.condorFlap2)
            City.MEXICO -> Bird(
                game.quetzalFlap1,
                game.quetzalFlap2,
                visualWidth = QUETZAL_WIDTH,
            )
            City.EGYPT -> Bird(
                game.ibisFlap1,
                game.ibisFlap2,
                visualWidth = IBIS_WIDTH,
            )
            City.SNOW -> Bird(
                game.snowBirdFlap1,
                game.snowBirdFlap2,
                visualWidth = SNOW_BIRD_WIDTH,
            )
            City.PISA -> Bird(
                game.pisaBirdFlap1,
                game.pisaBirdFlap2,
                visualWidth = PISA_BIRD_WIDTH,
            )
            City.USA -> Bird(
                game.usaBirdFlap1,
                game.usaBirdFlap2,
                visualWidth = USA_BIRD_WIDTH,
            )
            City.PARIS -> Bird(
                game.parisBirdFlap1,
                game.parisBirdFlap2,
            )
            City.ROME -> Bird(
                game.romeBirdFlap1,
                game.romeBirdFlap2,
            )
            City.MAURITIUS -> Bird(
                game.mauritiusBirdFlap1,
                game.mauritiusBirdFlap2,
                visualWidth = DODO_WIDTH,
            )
            City.NEPAL -> Bird(
                game.nepalBirdFlap1,
                game.nepalBirdFlap2,
                visualWidth = NEPAL_BIRD_WIDTH,
            )
            City.CHINA -> Bird(
                game.chinaBirdFlap1,
                game.chinaBirdFlap2,
                visualWidth = CHINA_BIRD_WIDTH,
            )
            City.RIO -> Bird(
                game.rioBirdFlap1,
                game.rioBirdFlap2,
                visualWidth = RIO_BIRD_WIDTH,
            )
            City.DINOSAURS -> Bird(
                game.dinoBirdFlap1,
                game.dinoBirdFlap2,
                visualWidth = DINO_BIRD_WIDTH,
            )
            City.DRAGONS -> Bird(
                game.dragonBirdFlap1,
                game.dragonBirdFlap2,
                visualWidth = DRAGON_WIDTH,
            )
            City.MOON -> Bird(
                game.lunaBirdFlap1,
                game.lunaBirdFlap2,
                visualWidth = MOON_BIRD_WIDTH,
            )
            City.YEAR2099 -> Bird(
                listOf(game.year2099BirdFlap1, game.year2099BirdFlap2),
                visualWidth = YEAR2099_BIRD_WIDTH,
                frameDuration = 0.2f,
            )
            City.ARGENTINA -> Bird(
                game.argentinaBirdFlap1,
                game.argentinaBirdFlap2,
                visualWidth = ARGENTINA_BIRD_WIDTH,
            )
            City.CREATOR -> Bird(
                game.creatorBirdFrames(),
                visualWidth = CREATOR_BIRD_WIDTH,
                frameDuration = 0.22f,
            )
            City.JAPAN -> Bird(
                game.japanBirdFrames(),
                visualWidth = JAPAN_BIRD_WIDTH,
            )
            City.JESUSMARIA -> Bird(
                game.jesusMariaBirdFrames(),
                visualWidth = JESUSMARIA_BIRD_WIDTH,
            )
            City.STADIUM -> Bird(
                game.stadiumBirdFrames(),
                visualWidth = STADIUM_BIRD_WIDTH,
            )
            City.BIGBEN -> Bird(
                game.bigbenBirdFrames(),
                visualWidth = BIGBEN_BIRD_WIDTH,
            )
            City.EASTER -> Bird(
                game.easterBirdFrames(),
                visualWidth = EASTER_BIRD_WIDTH,
            )
            City.CUSTOM -> Bird(
                game.customBirdFrames(),
                visualWidth = CUSTOM_BIRD_WIDTH,
                hitbox = CustomCharacter.hitbox(),
            )
            City.CUZCO -> Bird(game.flappyFrame1, game.flappyFrame2)
        }
        // Fixed starting X; the same X is used by updatePlaying to decide when a pillar has been
        // passed.
        bird.reset(102.399994f, readyBaseY)

        pipeVariants = pipeVariantsFor(game.selectedCity)
        // Clearing the last index lets the first pillar of the new run take any variant.
        lastPipeVariantIndex = -1

        // Respawns the whole pool in order from one spacing past the right edge, so pillar i goes
        // to WORLD_WIDTH + (i+1)*PIPE_SPACING. Each pillar gets a fresh skin and the current
        // viewport height as its ceiling, and only the first pillar is recycled with forceCentered
        // set to true.
        var nextSpawn = WORLD_WIDTH + PIPE_SPACING
        pipes.forEachIndexed { index, pipe ->
            applyNextPipeVariant(pipe)
            pipe.ceilingY = viewport.worldHeight
            pipe.recycle(nextSpawn, forceCentered = index == 0)
            nextSpawn += PIPE_SPACING
        }
    }

    /**
     * Continues the same run: score, elapsed and the pillars' scored flags are kept and nothing is
     * saved. The bird restarts at half the current viewport height, and every pillar is pushed
     * forward by REVIVE_SAFE_GAP.
     */
    private fun revive() {
        state = State.PLAYING
        bird.revive(viewport.worldHeight / 2f)
        pipes.forEach { it.pushForward(REVIVE_SAFE_GAP) }
    }

    /**
     * Called on each exit from GAME_OVER except revive (retry, back arrow and system back), so a
     * revived run is saved once, with its final score. maxOf keeps the shown best from dropping
     * below an earlier, higher best.
     */
    private fun finalizeRun() {
        game.saveScore(score)
        personalBest = maxOf(personalBest, score)
    }

    override fun render(delta: Float) {
        // Caps the step at 0.033333335 s so a long stall, such as returning from the background,
        // cannot make the bird or pillars jump; a 0.1 s frame advances only that much.
        val dt = delta.coerceAtMost(0.033333335f)
        elapsed += dt

        // Input runs before the update so a flap or state change affects this frame's physics and
        // drawing.
        handleInput()

        when (state) {
            State.READY -> bird.bob(elapsed, baseY = readyBaseY)
            State.PLAYING -> updatePlaying(dt)
            // The world is frozen during GAME_OVER; only the HUD reacts to taps.
            State.GAME_OVER -> Unit
        }

        draw()
    }

    /**
     * Entry point for the platform back action. The score is saved only from GAME_OVER, so leaving
     * during READY or PLAYING records nothing.
     */
    fun onSystemBack() {
        if (state == State.GAME_OVER) finalizeRun()
        game.goToMenu()
    }

    private fun handleInput() {
        // On the results panel, the back arrow is checked first, then the revive button, and a tap
        // anywhere else retries. The return below stops the same touch from also counting as a
        // flap, which would otherwise immediately start the run that resetGame has just set to
        // READY.
        if (state == State.GAME_OVER) {
            val tap = InputUtil.justTouchedWorld(viewport)
            if (tap != null) {
                when {
                    InputUtil.containsPoint(gameOverBackArrowBounds, tap) -> {
                        finalizeRun()
                        game.goToMenu()
                    }
                    InputUtil.containsPoint(reviveBounds, tap) -> {
                        // revive runs only from onRewarded; closing the ad without a reward leaves
                        // the state at GAME_OVER so the panel stays up.
                        game.adsController.showRewardedAd(
                            onRewarded = { revive() },
                            onClosed = {},
                        )
                    }
                    else -> {
                        finalizeRun()
                        resetGame()
                    }
                }
            }
            return
        }

        if (state == State.READY) {
            val tap = InputUtil.justTouchedWorld(viewport)
            // Only READY shows this arrow; returning here keeps the tap from also starting the
            // run.
            if (tap != null && InputUtil.containsPoint(backArrowBounds, tap)) {
                game.goToMenu()
                return
            }
        }

        // Any new touch counts, anywhere on screen, as do the SPACE and UP keys.
        val flapPressed = Gdx.input.justTouched() ||
            Gdx.input.isKeyJustPressed(Input.Keys.SPACE) ||
            Gdx.input.isKeyJustPressed(Input.Keys.UP)

        if (!flapPressed) return

        when (state) {
            State.READY -> {
                // The first flap both starts the run and applies the initial lift in the same
                // frame.
                state = State.PLAYING
                bird.flap()
            }
            State.PLAYING -> bird.flap()
            State.GAME_OVER -> {}
        }
    }

    private fun updatePlaying(delta: Float) {
        // The bird moves before the pillars, so collision checks use this frame's positions for
        // both.
        bird.update(delta)

        val worldHeight = viewport.worldHeight
        for (pipe in pipes) {
            // Refreshed every frame so pillars follow the current viewport height.
            pipe.ceilingY = worldHeight
            pipe.update(delta)

            if (pipe.isOffScreen) {
                // The rightmost X is read before this pillar moves, keeping the pool evenly
                // spaced. For example, if the rightmost pillar is at 900 and PIPE_SPACING is 200,
                // the off-screen one is recycled to 1100 with a new skin.
                val rightmostX = pipes.maxOf { it.x }
                applyNextPipeVariant(pipe)
                pipe.recycle(rightmostX + PIPE_SPACING)
            }

            // A pillar scores once, when its right edge (x + PIPE_WIDTH) passes the bird's X; the
            // scored flag stops it from counting again on later frames.
            if (!pipe.scored && pipe.x + PIPE_WIDTH < bird.x) {
                pipe.scored = true
                score += 1
                game.playPointSound()
            }

            // Both halves are tested; onGameOver may be reached several times in one frame
            // (another pillar or the ground), and its guard keeps that harmless.
            if (Intersector.overlaps(bird.getBounds(), pipe.getTopBounds()) ||
                Intersector.overlaps(bird.getBounds(), pipe.getBottomBounds())
            ) {
                onGameOver()
            }
        }

        // Ground collision
        if (bird.y - bird.height / 2f <= GROUND_Y) {
            bird.y = GROUND_Y + bird.height / 2f
            onGameOver()
        }

        // Ceiling clamp (no death, just stop the bird climbing past the top)
        if (bird.y + bird.height / 2f >= worldHeight) {
            // Compares against viewport.worldHeight, so on extended tall screens the bird can
            // climb higher than WORLD_HEIGHT.
            bird.y = worldHeight - bird.height / 2f
        }
    }

    private fun onGameOver() {
        // Guards against repeats so the fall sound plays once even when several collisions occur
        // in the same frame.
        if (state == State.GAME_OVER) return
        state = State.GAME_OVER
        game.playFallSound()
    }

    private fun draw() {
        // The clear colour shows wherever the background does not reach, such as above it on tall
        // viewports.
        Gdx.gl.glClearColor(0.13f, 0.49f, 0.89f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Applies the viewport's screen area before drawing, and the batch then projects world
        // units through the camera.
        viewport.apply()
        game.batch.projectionMatrix = camera.combined

        game.batch.begin()

        val background = backgroundTextureFor(game.selectedCity)
        // Scales the background to the world width, keeping its aspect ratio, and anchors it at y
        // 0. For example, a 540x960 image at a width of 270 is drawn 480 high.
        val bgHeight = background.height * WORLD_WIDTH / background.width
        game.batch.draw(
            background,
            0f, 0f,
            WORLD_WIDTH, bgHeight,
        )

        // Pillars, then the bird, then the HUD are drawn, so each later layer appears on top.
        for (pipe in pipes) {
            pipe.render(game.batch)
        }
        bird.render(game.batch)

        drawHud()

        game.batch.end()
    }

    /**
     * The shared font keeps whatever scale was set last, so each text sets its own scale just
     * before drawing.
     */
    private fun drawHud() {
        val worldHeight = viewport.worldHeight

        when (state) {
            State.READY -> {
                game.font.data.setScale(MESSAGE_FONT_SCALE)
                TextUtil.drawCentered(
                    game.batch,
                    game.font,
                    game.glyphLayout,
                    uiStrings.tapToStartLabel,
                    yTop = worldHeight - readyTextTopOffset,
                    fill = Color.WHITE,
                    outline = Color.BLACK,
                )
                game.batch.draw(
                    game.backArrowTexture,
                    backArrowBounds.x,
                    backArrowBounds.y,
                    backArrowBounds.width,
                    backArrowBounds.height,
                )
            }
            State.PLAYING -> {
                game.font.data.setScale(SCORE_FONT_SCALE)
                TextUtil.drawCentered(
                    game.batch,
                    game.font,
                    game.glyphLayout,
                    score.toString(),
                    yTop = worldHeight - scoreTextTopOffset,
                    fill = Color.WHITE,
                    outline = Color.BLACK,
                )
            }
            State.GAME_OVER -> {
                game.font.data.setScale(GAME_OVER_TITLE_FONT_SCALE)
                // Only the title is anchored to the viewport top; the other results-panel items
                // use fixed world Y values near the bottom of the world.
                TextUtil.drawOutlinedCentered(
                    game.batch,
                    game.font,
                    game.glyphLayout,
                    uiStrings.gameOverTitle,
                    yTop = worldHeight - gameOverTitleTopOffset,
                    fill = gameOverColor,
                    outline = Color.WHITE,
                    outlineSize = GAME_OVER_TEXT_OUTLINE,
                )

                game.font.data.setScale(REVIVE_FONT_SCALE)
                TextUtil.drawOutlinedCentered(
                    game.batch,
                    game.font,
                    game.glyphLayout,
                    uiStrings.reviveButtonLabel,
                    yTop = reviveBounds.y + reviveBounds.height / 2f,
                    fill = reviveColor,
                    outline = Color.WHITE,
                    outlineSize = 1.2800001f,
                )

                // The star count comes from GameConfig.starsForScore for the current score and is
                // drawn just above the score block.
                val earnedStars = GameConfig.starsForScore(score)
                val starY = 263.9f
                drawStars(earnedStars, starY)

                game.font.data.setScale(MESSAGE_FONT_SCALE)
                TextUtil.drawCenteredBlock(
                    game.batch,
                    game.font,
                    game.glyphLayout,
                    lines = listOf(
                        String.format(uiStrings.scoreLabelFormat, score),
                        String.format(uiStrings.bestScoreLabelFormat, maxOf(personalBest, score)),
                    ),
                    centerY = 191.09999f,
                    lineSpacingMultiplier = MESSAGE_LINE_SPACING,
                    color = Color.WHITE,
                    shadowColor = Color.BLACK,
                )

                game.font.data.setScale(RETRY_FONT_SCALE)
                TextUtil.drawOutlinedCentered(
                    game.batch,
                    game.font,
                    game.glyphLayout,
                    uiStrings.retryLabel,
                    yTop = 131.95f,
                    fill = retryColor,
                    outline = Color.WHITE,
                    outlineSize = GAME_OVER_TEXT_OUTLINE,
                )

                game.batch.draw(
                    game.backArrowTexture,
                    gameOverBackArrowBounds.x,
                    gameOverBackArrowBounds.y,
                    gameOverBackArrowBounds.width,
                    gameOverBackArrowBounds.height,
                )
            }
        }
    }

    /**
     * Draws STAR_COUNT stars in one row from x 73, each STAR_SIZE + STAR_SPACING right of the
     * previous one. The first `earned` stars are gold and the rest faded, vertically centred on
     * centerY.
     */
    private fun drawStars(earned: Int, centerY: Float) {
        val y = centerY - STAR_SIZE / 2f
        var x = 73f
        for (i in 1..STAR_COUNT) {
            game.batch.color = if (i <= earned) earnedStarColor else emptyStarColor
            game.batch.draw(
                game.starTexture,
                x,
                y,
                STAR_SIZE,
                STAR_SIZE,
            )
            x += STAR_SIZE + STAR_SPACING
        }
        // The batch tint persists, so it is reset to white here; otherwise the back arrow drawn
        // after the stars would be tinted.
        game.batch.color = Color.WHITE
    }

    override fun resize(width: Int, height: Int) {
        // centerCamera true recentres the camera on the new world size.
        viewport.update(width, height, true)
        // Pillars learn the new viewport height right away instead of waiting for the next PLAYING
        // update, which does not run in READY or GAME_OVER.
        for (pipe in pipes) pipe.updateCeiling(viewport.worldHeight)
    }

    override fun pause() {}
    override fun resume() {}
    override fun hide() {}
    /**
     * Every texture used here is read from game, so this screen releases nothing on dispose.
     */
    override fun dispose() {}
}
