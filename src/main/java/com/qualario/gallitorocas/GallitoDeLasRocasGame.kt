/*
 * Holds the drawing objects, textures, sounds and saved player state that every screen borrows,
 * and switches between the screens. Each texture property adds its asset file to a list while the
 * object is constructed. create() then loads every listed file into one map, and the properties
 * read from that map, so no texture may be read before create() has run. Settings, unlocks and the
 * custom character's options live in libGDX Preferences, and every write is flushed at once.
 * create() builds the shared objects, loads assets and sounds, restores the custom character,
 * builds the six screens and opens the menu; dispose() frees what create() built.
 */
package com.qualario.gallitorocas

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.utils.viewport.ExtendViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.qualario.gallitorocas.screens.CityScreen
import com.qualario.gallitorocas.screens.CreateCharacterScreen
import com.qualario.gallitorocas.screens.CreditsScreen
import com.qualario.gallitorocas.screens.GameScreen
import com.qualario.gallitorocas.screens.MenuScreen
import com.qualario.gallitorocas.screens.RecordsScreen
import kotlin.properties.ReadOnlyProperty

/**
 * The game every screen runs through: shared drawing objects, textures and sounds, the player's
 * saved state (libGDX Preferences) and the navigation between screens.
 */
class GallitoDeLasRocasGame(
    private val scoreRepository: ScoreRepository,
    private val uiStrings: UiStrings,
    val adsController: AdsController,
    private val photoPicker: PhotoPicker,
) : Game() {
    /**
     * Shared by every screen, so each screen sets the projection matrix and colour it needs before
     * drawing with it.
     */
    lateinit var batch: SpriteBatch
    /**
     * One shared font whose scale is global state: the last caller's setScale persists, so every
     * text draw sets its own scale first, as CityScreen does.
     */
    lateinit var font: BitmapFont
    /**
     * Shared scratch layout that is passed to the text helpers together with the font.
     */
    lateinit var glyphLayout: GlyphLayout
    /** The menu's camera and viewport; the other screens have their own. */
    lateinit var camera: OrthographicCamera
    lateinit var viewport: Viewport

    /**
     * Opened in create(); every getter and setter below that reads it fails before then, because
     * the lateinit field is still unset.
     */
    private lateinit var prefs: Preferences
    private lateinit var pointSound: Sound
    private lateinit var fallSound: Sound
    /**
     * Generated in code rather than loaded from a file, so it stays outside the textures map and
     * is disposed separately.
     */
    lateinit var starTexture: Texture
        private set

    /**
     * The six screens are built once in create() and reused on every visit, so each keeps its
     * fields between visits.
     */
    private lateinit var menuScreen: MenuScreen
    private lateinit var gameScreen: GameScreen
    private lateinit var cityScreen: CityScreen
    private lateinit var creditsScreen: CreditsScreen
    private lateinit var recordsScreen: RecordsScreen
    private lateinit var createCharacterScreen: CreateCharacterScreen

    /** Asset file of every texture property below, each loaded in create(). */
    private val textureFiles = mutableListOf<String>()
    /**
     * Filled in create() from textureFiles and keyed by the same file names the delegates look up.
     */
    private val textures = HashMap<String, Texture>()

    /**
     * Runs during construction, so textureFiles must be declared above the first delegated
     * property: initialisers run top to bottom, and a list declared later would still be null
     * here. The returned delegate looks the file up on every read, and a read before create()
     * throws from getValue.
     */
    private fun texture(file: String): ReadOnlyProperty<Any?, Texture> {
        textureFiles += file
        return ReadOnlyProperty { _, _ -> textures.getValue(file) }
    }

    /**
     * A bird drawn with three frames, each its own asset file: prefix1.png to prefix3.png. The list
     * is made on first use, after create() has loaded them.
     */
    private fun frameList(prefix: String): Lazy<List<Texture>> {
        // For the prefix japan_bird_frame this gives japan_bird_frame1.png, japan_bird_frame2.png
        // and japan_bird_frame3.png, in frame order.
        val files = (1..3).map { "$prefix$it.png" }
        textureFiles += files
        // Built on first read and then cached. The list holds the same Texture objects as the map,
        // so dispose() frees them through the map.
        return lazy { files.map(textures::getValue) }
    }

    /**
     * Each delegated property adds its file to textureFiles in declaration order. A new texture
     * needs only a line here, because create() loads whatever is registered.
     */
    val amazonReefBackgroundTexture by texture("amazon_reef_background.png")
    val arequipaBackgroundTexture by texture("arequipa_background.png")
    val arequipaPipeBodyTexture by texture("arequipa_pipe_body.png")
    val arequipaPipeCapBottomTexture by texture("arequipa_pipe_cap_bottom.png")
    val arequipaPipeCapTopTexture by texture("arequipa_pipe_cap_top.png")
    val argentinaBackgroundTexture by texture("argentina_background.png")
    val argentinaBirdFlap1 by texture("argentina_bird_flap1.png")
    val argentinaBirdFlap2 by texture("argentina_bird_flap2.png")
    val argentinaPipeBodyTexture by texture("argentina_pipe_body.png")
    val argentinaPipeCapBottomTexture by texture("argentina_pipe_cap_bottom.png")
    val argentinaPipeCapTopTexture by texture("argentina_pipe_cap_top.png")
    val backArrowTexture by texture("back_arrow.png")
    val backgroundTexture by texture("background.png")
    val bigbenBackgroundTexture by texture("bigben_background.png")
    val bigbenPipeBodyTexture by texture("bigben_pipe_body.png")
    val bigbenPipeCapBottomTexture by texture("bigben_pipe_cap_bottom.png")
    val bigbenPipeCapTopTexture by texture("bigben_pipe_cap_top.png")
    val chinaBackgroundTexture by texture("china_background.png")
    val chinaBirdFlap1 by texture("china_bird_flap1.png")
    val chinaBirdFlap2 by texture("china_bird_flap2.png")
    val chinaPipeBodyTexture by texture("china_pipe_body.png")
    val chinaPipeCapBottomTexture by texture("china_pipe_cap_bottom.png")
    val chinaPipeCapTopTexture by texture("china_pipe_cap_top.png")
    val condorFlap1 by texture("condor_flap1.png")
    val condorFlap2 by texture("condor_flap2.png")
    val coralPipeBodyBlueTexture by texture("coral_pipe_body_blue.png")
    val coralPipeBodyGreenTexture by texture("coral_pipe_body_green.png")
    val coralPipeBodyTexture by texture("coral_pipe_body.png")
    val coralPipeCapBottomBlueTexture by texture("coral_pipe_cap_bottom_blue.png")
    val coralPipeCapBottomGreenTexture by texture("coral_pipe_cap_bottom_green.png")
    val coralPipeCapBottomTexture by texture("coral_pipe_cap_bottom.png")
    val coralPipeCapTopBlueTexture by texture("coral_pipe_cap_top_blue.png")
    val coralPipeCapTopGreenTexture by texture("coral_pipe_cap_top_green.png")
    val coralPipeCapTopTexture by texture("coral_pipe_cap_top.png")
    val creatorBackgroundTexture by texture("creator_background.png")
    val creatorPipeBodyTexture by texture("creator_pipe_body.png")
    val creatorPipeCapBottomTexture by texture("creator_pipe_cap_bottom.png")
    val creatorPipeCapTopTexture by texture("creator_pipe_cap_top.png")
    val creditsSignTexture by texture("credits_sign.png")
    val dinoBackgroundTexture by texture("dino_background.png")
    val dinoBirdFlap1 by texture("dino_bird_flap1.png")
    val dinoBirdFlap2 by texture("dino_bird_flap2.png")
    val dinoPipeBodyTexture by texture("dino_pipe_body.png")
    val dinoPipeCapBottomTexture by texture("dino_pipe_cap_bottom.png")
    val dinoPipeCapTopTexture by texture("dino_pipe_cap_top.png")
    val dragonBackgroundTexture by texture("dragon_background.png")
    val dragonBirdFlap1 by texture("dragon_bird_flap1.png")
    val dragonBirdFlap2 by texture("dragon_bird_flap2.png")
    val dragonPipeBodyTexture by texture("dragon_pipe_body.png")
    val dragonPipeCapBottomTexture by texture("dragon_pipe_cap_bottom.png")
    val dragonPipeCapTopTexture by texture("dragon_pipe_cap_top.png")
    val easterBackgroundTexture by texture("easter_background.png")
    val easterPipeBodyTexture by texture("easter_pipe_body.png")
    val easterPipeCapBottomTexture by texture("easter_pipe_cap_bottom.png")
    val easterPipeCapTopTexture by texture("easter_pipe_cap_top.png")
    val egyptBackgroundTexture by texture("egypt_background.png")
    val egyptPipeTexture by texture("egypt_pipe.png")
    val flappyFrame1 by texture("flappy_frame1.png")
    val flappyFrame2 by texture("flappy_frame2.png")
    val ibisFlap1 by texture("ibis_flap1.png")
    val ibisFlap2 by texture("ibis_flap2.png")
    val iquitosBackgroundTexture by texture("iquitos_background.png")
    val iquitosPipeBodyTexture by texture("iquitos_pipe_body.png")
    val iquitosPipeCapBottomTexture by texture("iquitos_pipe_cap_bottom.png")
    val iquitosPipeCapTopTexture by texture("iquitos_pipe_cap_top.png")
    val japanBackgroundTexture by texture("japan_background.png")
    val japanPipeBodyTexture by texture("japan_pipe_body.png")
    val japanPipeCapBottomTexture by texture("japan_pipe_cap_bottom.png")
    val japanPipeCapTopTexture by texture("japan_pipe_cap_top.png")
    val jesusMariaBackgroundTexture by texture("jesus_maria_background.png")
    val jesusMariaPipeBodyTexture by texture("jesus_maria_pipe_body.png")
    val jesusMariaPipeCapBottomTexture by texture("jesus_maria_pipe_cap_bottom.png")
    val jesusMariaPipeCapTopTexture by texture("jesus_maria_pipe_cap_top.png")
    val lunaBackgroundTexture by texture("luna_background.png")
    val lunaBirdFlap1 by texture("luna_bird_flap1.png")
    val lunaBirdFlap2 by texture("luna_bird_flap2.png")
    val lunaPipeBodyTexture by texture("luna_pipe_body.png")
    val lunaPipeCapBottomTexture by texture("luna_pipe_cap_bottom.png")
    val lunaPipeCapTopTexture by texture("luna_pipe_cap_top.png")
    val mauritiusBackgroundTexture by texture("mauritius_background.png")
    val mauritiusBirdFlap1 by texture("mauritius_bird_flap1.png")
    val mauritiusBirdFlap2 by texture("mauritius_bird_flap2.png")
    val mauritiusPipeBodyTexture by texture("mauritius_pipe_body.png")
    val mauritiusPipeBottomTexture by texture("mauritius_pipe_bottom.png")
    val mauritiusPipeTopTexture by texture("mauritius_pipe_top.png")
    val mexicoBackgroundTexture by texture("mexico_background.png")
    val mexicoPipeCapBottomTexture by texture("mexico_pipe_cap_bottom.png")
    val mexicoPipeCapTopTexture by texture("mexico_pipe_cap_top.png")
    val mexicoPipeTexture by texture("mexico_pipe.png")
    val nepalBackgroundTexture by texture("nepal_background.png")
    val nepalBirdFlap1 by texture("nepal_bird_flap1.png")
    val nepalBirdFlap2 by texture("nepal_bird_flap2.png")
    val nepalPipeBodyTexture by texture("nepal_pipe_body.png")
    val nepalPipeCapBottomTexture by texture("nepal_pipe_cap_bottom.png")
    val nepalPipeCapTopTexture by texture("nepal_pipe_cap_top.png")
    val parisBackgroundTexture by texture("paris_background.png")
    val parisBirdFlap1 by texture("paris_bird_flap1.png")
    val parisBirdFlap2 by texture("paris_bird_flap2.png")
    val parisPipeBottomTexture by texture("paris_pipe_bottom.png")
    val parisPipeTopTexture by texture("paris_pipe_top.png")
    val piranhaFlap1 by texture("piranha_flap1.png")
    val piranhaFlap2 by texture("piranha_flap2.png")
    val pisaBackgroundTexture by texture("pisa_background.png")
    val pisaBirdFlap1 by texture("pisa_bird_flap1.png")
    val pisaBirdFlap2 by texture("pisa_bird_flap2.png")
    val pisaPipeBodyTexture by texture("pisa_pipe_body.png")
    val pisaPipeCapBottomTexture by texture("pisa_pipe_cap_bottom.png")
    val pisaPipeCapTopTexture by texture("pisa_pipe_cap_top.png")
    val playButtonTexture by texture("play_button.png")
    val quetzalFlap1 by texture("quetzal_flap1.png")
    val quetzalFlap2 by texture("quetzal_flap2.png")
    val rioBackgroundTexture by texture("rio_background.png")
    val rioBirdFlap1 by texture("rio_bird_flap1.png")
    val rioBirdFlap2 by texture("rio_bird_flap2.png")
    val rioPipeBodyTexture by texture("rio_pipe_body.png")
    val rioPipeCapBottomTexture by texture("rio_pipe_cap_bottom.png")
    val rioPipeCapTopTexture by texture("rio_pipe_cap_top.png")
    val rockTexture by texture("rock.png")
    val romeBackgroundTexture by texture("rome_background.png")
    val romeBirdFlap1 by texture("rome_bird_flap1.png")
    val romeBirdFlap2 by texture("rome_bird_flap2.png")
    val romePipeBottomTexture by texture("rome_pipe_bottom.png")
    val romePipeTopTexture by texture("rome_pipe_top.png")
    val sideArrowTexture by texture("side_arrow.png")
    val snowBackgroundTexture by texture("snow_background.png")
    val snowBirdFlap1 by texture("snow_bird_flap1.png")
    val snowBirdFlap2 by texture("snow_bird_flap2.png")
    val snowPipeBodyTexture by texture("snow_pipe_body.png")
    val snowPipeCapBottomTexture by texture("snow_pipe_cap_bottom.png")
    val snowPipeCapTopTexture by texture("snow_pipe_cap_top.png")
    val soundOffTexture by texture("sound_off.png")
    val soundOnTexture by texture("sound_on.png")
    val stadiumBackgroundTexture by texture("stadium_background.png")
    val stadiumPipeBodyTexture by texture("stadium_pipe_body.png")
    val stadiumPipeCapBottomTexture by texture("stadium_pipe_cap_bottom.png")
    val stadiumPipeCapTopTexture by texture("stadium_pipe_cap_top.png")
    val tucanFlap1 by texture("tucan_flap1.png")
    val tucanFlap2 by texture("tucan_flap2.png")
    val usaBackgroundTexture by texture("usa_background.png")
    val usaBirdFlap1 by texture("usa_bird_flap1.png")
    val usaBirdFlap2 by texture("usa_bird_flap2.png")
    val usaPipeBodyTexture by texture("usa_pipe_body.png")
    val usaPipeCapBottomTexture by texture("usa_pipe_cap_bottom.png")
    val usaPipeCapTopTexture by texture("usa_pipe_cap_top.png")
    val year2099BackgroundTexture by texture("year2099_background.png")
    val year2099BirdFlap1 by texture("year2099_bird_flap1.png")
    val year2099BirdFlap2 by texture("year2099_bird_flap2.png")
    val year2099PipeBodyTexture by texture("year2099_pipe_body.png")
    val year2099PipeCapBottomTexture by texture("year2099_pipe_cap_bottom.png")
    val year2099PipeCapTopTexture by texture("year2099_pipe_cap_top.png")
    val lockTexture by texture("lock.png")

    /**
     * Private lazies reached through the functions below; after the first call those functions
     * return the cached list.
     */
    private val easterFrames by frameList("easter_bird_frame")
    private val japanFrames by frameList("japan_bird_frame")
    private val bigbenFrames by frameList("bigben_bird_frame")
    private val jesusMariaFrames by frameList("jesus_maria_bird_frame")
    private val stadiumFrames by frameList("stadium_bird_frame")
    private val creatorFrames by frameList("creator_bird_frame")
    /** Built from the saved face; empty while there is no custom character. */
    private var customFrames: List<Texture> = emptyList()

    fun easterBirdFrames(): List<Texture> = easterFrames
    fun japanBirdFrames(): List<Texture> = japanFrames
    fun bigbenBirdFrames(): List<Texture> = bigbenFrames
    fun jesusMariaBirdFrames(): List<Texture> = jesusMariaFrames
    fun stadiumBirdFrames(): List<Texture> = stadiumFrames
    fun creatorBirdFrames(): List<Texture> = creatorFrames
    fun customBirdFrames(): List<Texture> = customFrames

    /**
     * Falls back to CUZCO when nothing is stored. The enum name is what gets saved, so a stored
     * name must still match a City constant for valueOf to accept it. The setter flushes on each
     * write.
     */
    var selectedCity: City
        get() = City.valueOf(prefs.getString(KEY_SELECTED_CITY, City.CUZCO.name))
        set(value) = prefs.putString(KEY_SELECTED_CITY, value.name).flush()

    /**
     * Empty until set; scoreName() replaces a blank name with the anonymous label.
     */
    var playerName: String
        get() = prefs.getString(KEY_PLAYER_NAME, "")
        set(value) = prefs.putString(KEY_PLAYER_NAME, value).flush()

    /**
     * Defaults: sound starts on, the creator city starts locked and the wing set is 0.
     */
    val soundEnabled: Boolean get() = prefs.getBoolean(KEY_SOUND, true)
    val creatorUnlocked: Boolean get() = prefs.getBoolean(KEY_CREATOR, false)
    /**
     * Comes from the loaded frames rather than a preference. It becomes true once create()
     * restores a saved face or saveCustomCharacter() runs.
     */
    val customCharacterExists: Boolean get() = customFrames.isNotEmpty()
    val customWingSet: Int get() = prefs.getInteger(KEY_CUSTOM_WINGS, 0)
    val customBaseCity: City get() = City.valueOf(prefs.getString(KEY_CUSTOM_BASE, City.CUZCO.name))

    /**
     * Order matters here. prefs must be open before the custom frames read customWingSet, and
     * textures must be loaded before the screens are built, because CityScreen reads
     * backArrowTexture in its constructor.
     */
    override fun create() {
        batch = SpriteBatch()
        glyphLayout = GlyphLayout()
        // The generator is disposed right after the font is made; the generated font keeps its own
        // glyph textures.
        val generator = FreeTypeFontGenerator(Gdx.files.internal("font.ttf"))
        font = generator.generateFont(FreeTypeFontGenerator.FreeTypeFontParameter().apply {
            size = GameConfig.FONT_BASE_SIZE
            // Adds Spanish accented letters, ñ, ü, the inverted marks and the ellipsis to the
            // default set. A character outside this set has no glyph in the font.
            characters = FreeTypeFontGenerator.DEFAULT_CHARS + "áéíóúÁÉÍÓÚñÑüÜ¿¡…"
            // The font is drawn scaled down almost everywhere, so it is filtered smoothly.
            minFilter = Texture.TextureFilter.Linear
            magFilter = Texture.TextureFilter.Linear
        })
        generator.dispose()
        camera = OrthographicCamera()
        // Built over the world size; the menu draws through it.
        viewport = ExtendViewport(GameConfig.WORLD_WIDTH, GameConfig.WORLD_HEIGHT, camera)

        prefs = Gdx.app.getPreferences(PREFS_NAME)
        // Loads every registered file, including the three frames of each frameList. A missing
        // asset makes the Texture constructor throw, and create() then fails.
        textureFiles.forEach { textures[it] = Texture(Gdx.files.internal(it)) }
        starTexture = ProceduralTextures.createStarTexture()
        pointSound = Gdx.audio.newSound(Gdx.files.internal("point.wav"))
        fallSound = Gdx.audio.newSound(Gdx.files.internal("fall.wav"))
        // When a saved face exists, the frames are built from it and the face pixmap is freed,
        // since only the frames are kept. Without one, customFrames stays empty and the custom
        // city stays locked.
        CustomCharacter.loadFace()?.let { face ->
            customFrames = CustomCharacter.buildFrames(face, customWingSet)
            face.dispose()
        }

        menuScreen = MenuScreen(this, uiStrings)
        gameScreen = GameScreen(this, uiStrings)
        cityScreen = CityScreen(this, uiStrings)
        creditsScreen = CreditsScreen(this, uiStrings)
        recordsScreen = RecordsScreen(this, uiStrings, scoreRepository)
        createCharacterScreen = CreateCharacterScreen(this, uiStrings, photoPicker)
        // The menu is the first screen shown.
        goToMenu()
    }

    /**
     * setScreen hides the current screen, then shows and resizes the new one; CityScreen relies on
     * that resize to lay itself out.
     */
    fun goToMenu() = setScreen(menuScreen)
    fun goToGame() = setScreen(gameScreen)
    fun goToCity() = setScreen(cityScreen)
    fun goToCredits() = setScreen(creditsScreen)
    fun goToRecords() = setScreen(recordsScreen)
    fun openCharacterCreator() = setScreen(createCharacterScreen)

    /**
     * Called on Android's UI thread. False on the menu, so Android closes the app; otherwise the
     * current screen steps back on the game thread.
     */
    fun handleBackPressed(): Boolean {
        // The menu check reads screen on Android's UI thread. The actual step runs later on the
        // game thread. On the character creator, a false result from onSystemBack() opens the menu
        // instead.
        if (screen === menuScreen) return false
        Gdx.app.postRunnable {
            when (screen) {
                gameScreen -> gameScreen.onSystemBack()
                createCharacterScreen -> if (!createCharacterScreen.onSystemBack()) goToMenu()
                else -> goToMenu()
            }
        }
        // True tells Android the press was handled, even though the step runs later.
        return true
    }

    fun toggleSound() {
        // Writes the inverse of the stored value, so two calls restore the original setting.
        prefs.putBoolean(KEY_SOUND, !soundEnabled).flush()
    }

    /**
     * The setting is checked on every play, so a toggle applies to the next sound.
     */
    fun playPointSound() {
        if (soundEnabled) pointSound.play()
    }

    fun playFallSound() {
        if (soundEnabled) fallSound.play()
    }

    /**
     * Blank covers both empty and whitespace-only names. Scores are saved and looked up under the
     * same resulting name.
     */
    private fun scoreName(): String = playerName.ifBlank { uiStrings.anonymousPlayerLabel }

    fun saveScore(score: Int) {
        scoreRepository.saveScore(scoreName(), score, selectedCity)
    }

    fun loadPersonalBest(onLoaded: (Int) -> Unit) {
        // A null best from the repository reaches the caller as 0.
        scoreRepository.loadPersonalBest(scoreName()) { onLoaded(it ?: 0) }
    }

    /** Saves the face and rebuilds the custom frames from it; the caller still owns the face. */
    fun saveCustomCharacter(face: Pixmap, baseCity: City, wingSet: Int) {
        // The face is saved first. The old frames are then disposed before the reference is
        // replaced, so they are not leaked. The face pixmap itself is not disposed here.
        CustomCharacter.saveFace(face)
        customFrames.forEach { it.dispose() }
        customFrames = CustomCharacter.buildFrames(face, wingSet)
        // The base city and wing set are written and flushed together.
        prefs.putString(KEY_CUSTOM_BASE, baseCity.name).putInteger(KEY_CUSTOM_WINGS, wingSet).flush()
    }

    fun isUnlocked(city: City): Boolean = when (city) {
        // These six cities are always open, whatever is stored.
        City.CUZCO, City.AREQUIPA, City.IQUITOS, City.MEXICO, City.BRASIL, City.JESUSMARIA -> true
        City.CREATOR -> creatorUnlocked
        City.CUSTOM -> customCharacterExists
        else -> prefs.getBoolean(unlockKey(city), false)
    }

    /**
     * Per-city flag key built from the enum name; City.PARIS gives unlocked_PARIS.
     */
    private fun unlockKey(city: City) = "unlocked_${city.name}"

    /**
     * Only ever sets the flag to true; nothing in this class locks a city again.
     */
    private fun unlock(city: City) {
        prefs.putBoolean(unlockKey(city), true).flush()
    }

    fun unlockCreator() {
        prefs.putBoolean(KEY_CREATOR, true).flush()
    }

    fun unlockEgypt() = unlock(City.EGYPT)
    fun unlockParis() = unlock(City.PARIS)
    fun unlockRome() = unlock(City.ROME)
    fun unlockMauritius() = unlock(City.MAURITIUS)
    fun unlockNepal() = unlock(City.NEPAL)
    fun unlockChina() = unlock(City.CHINA)
    fun unlockRio() = unlock(City.RIO)
    fun unlockDinosaurs() = unlock(City.DINOSAURS)
    fun unlockDragons() = unlock(City.DRAGONS)
    fun unlockMoon() = unlock(City.MOON)
    fun unlockSnow() = unlock(City.SNOW)
    fun unlockPisa() = unlock(City.PISA)
    fun unlockUsa() = unlock(City.USA)
    fun unlockArgentina() = unlock(City.ARGENTINA)
    fun unlockYear2099() = unlock(City.YEAR2099)
    fun unlockStadium() = unlock(City.STADIUM)
    fun unlockEaster() = unlock(City.EASTER)
    fun unlockJapan() = unlock(City.JAPAN)
    fun unlockBigBen() = unlock(City.BIGBEN)

    override fun dispose() {
        // Hides the active screen first, as setScreen does when leaving a screen, before any
        // screen is disposed.
        screen?.hide()
        listOf(menuScreen, gameScreen, cityScreen, creditsScreen, recordsScreen, createCharacterScreen)
            .forEach { it.dispose() }
        // Frees every file-loaded texture, frame textures included. The custom frames and the star
        // are not in the map, so they are freed separately.
        textures.values.forEach { it.dispose() }
        customFrames.forEach { it.dispose() }
        starTexture.dispose()
        pointSound.dispose()
        fallSound.dispose()
        font.dispose()
        batch.dispose()
    }

    private companion object {
        /**
         * Name of the preferences store. Changing it, or any key below, makes the game read
         * defaults, because the values stored under the old names are no longer read.
         */
        const val PREFS_NAME = "gallito_rocas"
        const val KEY_SELECTED_CITY = "selected_city"
        const val KEY_PLAYER_NAME = "player_name"
        const val KEY_SOUND = "sound_enabled"
        const val KEY_CREATOR = "creator_unlocked"
        const val KEY_CUSTOM_BASE = "custom_base_city"
        const val KEY_CUSTOM_WINGS = "custom_wing_set"
    }
}
