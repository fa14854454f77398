/*
 * A libGDX screen that walks the player through building a custom character in five steps: choose
 * an unlocked city backdrop, choose a wing set, get a photo from the gallery or camera through
 * PhotoPicker, pan and pinch the photo behind a fixed round window to crop it, then preview the
 * animated result and save it. The step field is a state machine shared by input and drawing;
 * render runs handleInput before drawing, and each step has its own draw method and tap branch.
 * The hit boxes for the side arrows and photo-source signs get their y positions while drawing, so
 * input reads the positions from the previous frame. The photo, cropped face, preview frames and
 * wing previews are textures or pixmaps owned here; they are released when stepping back, on hide
 * and on dispose, and show rebuilds them.
 */
package com.qualario.gallitorocas.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.viewport.ExtendViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.CustomCharacter
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.GameConfig.CROP_MAX_ZOOM
import com.qualario.gallitorocas.GameConfig.CROP_WINDOW_SIZE
import com.qualario.gallitorocas.GameConfig.CUSTOM_FACE_PX
import com.qualario.gallitorocas.GameConfig.CUSTOM_SLOT_X
import com.qualario.gallitorocas.GameConfig.CUSTOM_SLOT_Y
import com.qualario.gallitorocas.GameConfig.SUBSCREEN_BACK_ARROW_WIDTH
import com.qualario.gallitorocas.GameConfig.SUBSCREEN_BACK_ARROW_Y
import com.qualario.gallitorocas.GameConfig.WORLD_HEIGHT
import com.qualario.gallitorocas.GameConfig.WORLD_WIDTH
import com.qualario.gallitorocas.InputUtil
import com.qualario.gallitorocas.PhotoPicker
import com.qualario.gallitorocas.TextUtil
import com.qualario.gallitorocas.TextureUtil
import com.qualario.gallitorocas.UiStrings
import com.qualario.gallitorocas.cityBackground
import com.qualario.gallitorocas.fullCityLabel
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * "Crea tu gallito": fondo → alas → foto (galería/cámara) → recorte → previa → guardar.
 */
class CreateCharacterScreen(
    private val game: GallitoDeLasRocasGame,
    private val uiStrings: UiStrings,
    private val photoPicker: PhotoPicker,
) : Screen {

    /**
     * Steps run in declaration order going forward; onSystemBack walks them back one at a time,
     * except that PREVIEW returns to WINGS.
     */
    private enum class Step { BACKGROUND, WINGS, SOURCE, CROP, PREVIEW }

    private val camera = OrthographicCamera()
    private val viewport: Viewport = ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, camera)

    private var step = Step.BACKGROUND
    /**
     * Seconds since show, used to drive frame animation and the bobbing motion.
     */
    private var elapsed = 0f
    /**
     * Set while the photo picker is open, so that a second tap does not launch another request.
     */
    private var waitingForPhoto = false

    /**
     * Cities offered as backdrops; render and handleInput index this list with optionIndex,
     * relying on show having filled it.
     */
    private var options: List<City> = emptyList()
    private var optionIndex = 0
    private var wingIndex = 0
    /**
     * Screen-pixel x where the current swipe began; -1 means no swipe is in progress.
     */
    private var swipeStartX = -1
    /**
     * One list of animation frames per wing set, indexed by wingIndex.
     */
    private var wingPreviews: List<List<Texture>> = emptyList()

    private var chosenCity = City.CUZCO
    private var chosenWings = 0
    /**
     * Cropped face pixmap; it survives going back from PREVIEW to WINGS, so confirmWings can
     * rebuild the preview with other wings without a new photo.
     */
    private var pendingFace: Pixmap? = null
    private var previewFrames: List<Texture> = emptyList()

    // Recorte circular: la imagen se mueve tras una ventana redonda fija (cropRadius).
    private var photoPixmap: Pixmap? = null
    private var photoTexture: Texture? = null
    private var minScale = 1f
    /**
     * Current photo scale in world units per photo pixel, kept between minScale and minScale times
     * CROP_MAX_ZOOM.
     */
    private var imgScale = 1f
    /**
     * Offset of the photo's centre from the crop window's centre, in world units.
     */
    private val imgOffset = Vector2()
    /**
     * Last single-finger position while dragging, or null when no drag is in progress.
     */
    private var dragPrev: Vector2? = null
    /**
     * Finger distance on the previous pinch frame; 0 means the next two-finger frame only records
     * a baseline and does not zoom.
     */
    private var pinchPrevDist = 0f
    private val pinchPrevMid = Vector2()
    private val tmpA = Vector2()
    private val tmpB = Vector2()
    private val tmpMid = Vector2()

    // Botón volver
    private val backArrowHeight = game.backArrowTexture.height * SUBSCREEN_BACK_ARROW_WIDTH / game.backArrowTexture.width
    private val backBounds = Rectangle(
        (WORLD_WIDTH - SUBSCREEN_BACK_ARROW_WIDTH) / 2f, SUBSCREEN_BACK_ARROW_Y, SUBSCREEN_BACK_ARROW_WIDTH, backArrowHeight,
    )

    // Botón principal: elegir (fondo/alas) y listo (recorte)
    private val signHeight = game.creditsSignTexture.height * 112f / game.creditsSignTexture.width
    /**
     * Signs sit 6 units above the top of the back arrow.
     */
    private val signY = backBounds.y + backBounds.height + 6f
    private val mainBounds = Rectangle((WORLD_WIDTH - 112f) / 2f, signY, 112f, signHeight)

    // Dos botones (paso previa): repetir / guardar
    private val leftSignBounds = Rectangle(41f, signY, 112f, signHeight)
    /**
     * Left sign spans x 41 to 153 and right sign spans 167 to 279, leaving a 14-unit gap.
     */
    private val rightSignBounds = Rectangle(167f, signY, 112f, signHeight)

    // Paso fuente: galería y cámara
    private val sourceSignWidth = 136f
    private val sourceSignHeight = game.creditsSignTexture.height * sourceSignWidth / game.creditsSignTexture.width
    /**
     * The y of 0 is replaced every frame by drawSourceStep, which positions this sign relative to
     * the visible height.
     */
    private val galleryBounds =
        Rectangle((WORLD_WIDTH - sourceSignWidth) / 2f, 0f, sourceSignWidth, sourceSignHeight)
    private val cameraBounds = Rectangle((WORLD_WIDTH - sourceSignWidth) / 2f, 0f, sourceSignWidth, sourceSignHeight)

    // Flechas laterales (paso fondo/alas)
    private val sideArrowWidth = 52f
    private val sideArrowHeight = game.sideArrowTexture.height * sideArrowWidth / game.sideArrowTexture.width
    /**
     * Hit boxes are 10 units wider and 24 taller than the drawn arrow; drawSideArrows sets y 12
     * below the drawn arrow, so the box extends 12 units above and below it.
     */
    private val leftArrowBounds = Rectangle(4f, 0f, sideArrowWidth + 10f, sideArrowHeight + 24f)
    private val rightArrowBounds =
        Rectangle(WORLD_WIDTH - sideArrowWidth - 14f, 0f, sideArrowWidth + 10f, sideArrowHeight + 24f)

    /**
     * One white texel that is tinted through the batch colour and stretched to draw the veil and
     * the outline rectangles.
     */
    private val whitePixel: Texture = run {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(Color.WHITE)
        pixmap.fill()
        Texture(pixmap).also { pixmap.dispose() }
    }

    // Enmarcado circular fijo (centrado en el ancho virtual): anillo + radio del recorte
    private val cropRadius = CROP_WINDOW_SIZE / 2f
    private val ringTexture: Texture = run {
        val size = 256
        val pixmap = Pixmap(size, size, Pixmap.Format.RGBA8888)
        // Blending None writes the transparent fill and the ring's alpha directly instead of
        // mixing them with existing pixels.
        pixmap.setBlending(Pixmap.Blending.None)
        pixmap.setColor(0f, 0f, 0f, 0f)
        pixmap.fill()
        pixmap.setColor(1f, 1f, 1f, 0.95f)
        val half = size / 2
        // Three 1-pixel circles with radii 126, 125 and 124 make a ring about 3 pixels thick near
        // the texture edge.
        for (i in 0 until 3) pixmap.drawCircle(half, half, half - 2 - i)
        Texture(pixmap).also {
            it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pixmap.dispose()
        }
    }

    // Placeholder de cabeza (círculo relleno con borde) mientras no hay foto
    private val headPlaceholder: Texture = run {
        val size = CUSTOM_FACE_PX
        val pixmap = Pixmap(size, size, Pixmap.Format.RGBA8888)
        pixmap.setBlending(Pixmap.Blending.None)
        pixmap.setColor(0f, 0f, 0f, 0f)
        pixmap.fill()
        pixmap.setColor(0.118f, 0.086f, 0.133f, 1f)
        // A dark disc is drawn first and a lighter disc 4 pixels smaller is drawn over it, which
        // leaves a dark border.
        pixmap.fillCircle(size / 2, size / 2, size / 2 - 1)
        pixmap.setColor(0.62f, 0.68f, 0.80f, 1f)
        pixmap.fillCircle(size / 2, size / 2, size / 2 - 5)
        Texture(pixmap).also {
            it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pixmap.dispose()
        }
    }

    /**
     * Resets the flow to the first step and frees anything left from a previous visit. If a custom
     * character already exists, its wing set and base city are preselected.
     */
    override fun show() {
        step = Step.BACKGROUND
        elapsed = 0f
        waitingForPhoto = false
        swipeStartX = -1
        releasePhoto()
        releasePreview()
        releaseWingPreviews()

        wingPreviews = (0 until CustomCharacter.WING_SET_COUNT).map { CustomCharacter.wingTextures(it) }
        wingIndex = if (game.customCharacterExists) game.customWingSet else 0

        options = City.values().filter { it != City.CUSTOM && it != City.CREATOR && game.isUnlocked(it) }
        optionIndex = if (game.customCharacterExists) {
            // indexOf returns -1 when the saved base city is no longer among the options, and that
            // becomes 0.
            options.indexOf(game.customBaseCity).coerceAtLeast(0)
        } else {
            0
        }
    }

    override fun render(delta: Float) {
        elapsed += delta
        handleInput()

        Gdx.gl.glClearColor(0.05f, 0.05f, 0.08f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Fondo a pantalla completa, antes del dibujo en el viewport virtual
        when (step) {
            Step.BACKGROUND -> {
                // The crop step draws no city backdrop, so the photo sits on the plain clear
                // colour.
                TextureUtil.drawFullScreenBackground(game.batch, cityBackground(game, options[optionIndex]))
            }
            Step.WINGS, Step.SOURCE, Step.PREVIEW -> {
                TextureUtil.drawFullScreenBackground(game.batch, cityBackground(game, chosenCity))
            }
            Step.CROP -> Unit
        }

        viewport.apply()
        game.batch.projectionMatrix = camera.combined
        game.batch.begin()
        when (step) {
            Step.BACKGROUND -> drawBackgroundStep()
            Step.WINGS -> drawWingsStep()
            Step.SOURCE -> drawSourceStep()
            Step.CROP -> drawCropStep()
            Step.PREVIEW -> drawPreviewStep()
        }
        // The back arrow is drawn on every step after the step's content.
        game.batch.draw(game.backArrowTexture, backBounds.x, backBounds.y, backBounds.width, backBounds.height)
        game.batch.end()
    }

    private fun drawTitle(text: String) {
        game.font.data.setScale(0.527f)
        TextUtil.drawOutlinedCentered(
            game.batch, game.font, game.glyphLayout, text,
            viewport.worldHeight - 48f, Color.WHITE, Color.BLACK, 1.6f,
        )
    }

    private fun drawSign(bounds: Rectangle, text: String) {
        game.batch.draw(game.creditsSignTexture, bounds.x, bounds.y, bounds.width, bounds.height)
        game.font.data.setScale(0.32f)
        TextUtil.drawCenteredInBox(
            game.batch, game.font, game.glyphLayout, text,
            bounds.x, bounds.y, bounds.width, bounds.height,
        )
    }

    /**
     * Centres both arrows vertically in the visible world height and moves their hit boxes to
     * match. The right arrow is drawn with a negative width from WORLD_WIDTH - 4, which mirrors it
     * so that it spans WORLD_WIDTH - 56 to WORLD_WIDTH - 4.
     */
    private fun drawSideArrows() {
        val ay = viewport.worldHeight * 0.5f - sideArrowHeight / 2f
        leftArrowBounds.y = ay - 12f
        rightArrowBounds.y = ay - 12f
        game.batch.draw(game.sideArrowTexture, 4f, ay, sideArrowWidth, sideArrowHeight)
        game.batch.draw(game.sideArrowTexture, WORLD_WIDTH - 4f, ay, -sideArrowWidth, sideArrowHeight)
    }

    /** Nombre de la opción actual, centrado sobre el botón principal. */
    private fun drawChoiceLabel(text: String) {
        game.font.data.setScale(0.31f)
        TextUtil.drawOutlinedCentered(
            game.batch, game.font, game.glyphLayout, text,
            mainBounds.y + mainBounds.height + 26f, Color.WHITE, Color.BLACK, 1.4f,
        )
    }

    private fun drawBackgroundStep() {
        drawTitle(uiStrings.createBackgroundTitle)
        drawSideArrows()
        drawChoiceLabel(fullCityLabel(options[optionIndex], uiStrings))
        drawSign(mainBounds, uiStrings.createChoose)
    }

    /**
     * Index 0 and any index outside 1 to 4 get the generic label.
     */
    private fun wingLabel(index: Int) = when (index) {
        1 -> uiStrings.wingsMacawLabel
        2 -> uiStrings.wingsEagleLabel
        3 -> uiStrings.wingsCondorLabel
        4 -> uiStrings.wingsFalconLabel
        else -> uiStrings.wingsGenericLabel
    }

    /**
     * Draws a frame centred on (cx, cy) at the given width, with the height derived from the
     * frame's aspect ratio, and can overlay the head placeholder at the face slot.
     */
    private fun drawWingFrame(frame: Texture, cx: Float, cy: Float, width: Float, withPlaceholder: Boolean) {
        val scale = width / frame.width
        val height = frame.height * scale
        val x = cx - width / 2f
        val y = cy - height / 2f
        game.batch.draw(frame, x, y, width, height)
        if (withPlaceholder) {
            val headSize = CUSTOM_FACE_PX * scale
            // The face slot's offsets and size are in frame pixels and are scaled with the frame,
            // so the placeholder keeps its place at any width.
            game.batch.draw(
                headPlaceholder,
                x + CUSTOM_SLOT_X * scale,
                y + (frame.height - (CUSTOM_SLOT_Y + CUSTOM_FACE_PX)) * scale,
                headSize,
                headSize,
            )
        }
    }

    private fun drawWingsStep() {
        drawTitle(uiStrings.createWingsTitle)
        drawSideArrows()
        val frames = wingPreviews.getOrNull(wingIndex)
        if (!frames.isNullOrEmpty()) {
            // Frames advance every 0.18 s; for example, at elapsed 1.0 the index is 5 modulo the
            // frame count.
            val frame = frames[(elapsed / 0.18f).toInt() % frames.size]
            val baseWidth = 304f
            // The frame bobs up and down by up to 6 units around 56% of the visible height.
            val cy = viewport.worldHeight * 0.56f + sin(elapsed * 2.4f) * 6f
            drawWingFrame(frame, WORLD_WIDTH / 2f, cy, min(baseWidth, 293.23f), withPlaceholder = true)
        }
        drawChoiceLabel(wingLabel(wingIndex))
        drawSign(mainBounds, uiStrings.createChoose)
    }

    private fun drawSourceStep() {
        drawTitle(uiStrings.createPhotoTitle)
        val cy = viewport.worldHeight * 0.52f
        galleryBounds.y = cy + 12f
        cameraBounds.y = cy - sourceSignHeight - 12f
        drawSign(galleryBounds, uiStrings.createGallery)
        drawSign(cameraBounds, uiStrings.createCamera)
    }

    /**
     * The window is centred at 56% of the visible height, but it is raised when needed so that its
     * bottom edge stays 12 units above the main sign.
     */
    private fun cropCenterY(): Float =
        max(viewport.worldHeight * 0.56f, mainBounds.y + mainBounds.height + 12f + cropRadius)

    private fun drawCropStep() {
        // Nothing is drawn until startCrop has created both the texture and the pixmap.
        val texture = photoTexture ?: return
        val pixmap = photoPixmap ?: return
        val cx = WORLD_WIDTH / 2f
        val cy = cropCenterY()
        val virtualHeight = viewport.worldHeight
        val drawW = pixmap.width * imgScale
        val drawH = pixmap.height * imgScale
        // The photo is drawn centred on the window centre plus imgOffset, at its pixel size times
        // imgScale.
        game.batch.draw(texture, cx + imgOffset.x - drawW / 2f, cy + imgOffset.y - drawH / 2f, drawW, drawH)

        // Velo oscuro alrededor del circulo (cuatro rectangulos) + anillo
        val left = cx - cropRadius
        val right = cx + cropRadius
        val bottom = cy - cropRadius
        val top = cy + cropRadius
        game.batch.setColor(0f, 0f, 0f, 0.62f)
        // The veil strips extend 50 units past the virtual width and below zero so that the
        // darkening also covers screen area beyond those bounds.
        game.batch.draw(whitePixel, -50f, top, WORLD_WIDTH + 100f, virtualHeight + 50f - top)
        game.batch.draw(whitePixel, -50f, -50f, WORLD_WIDTH + 100f, bottom + 50f)
        game.batch.draw(whitePixel, -50f, bottom, left + 50f, cropRadius * 2f)
        game.batch.draw(whitePixel, right, bottom, WORLD_WIDTH - right + 50f, cropRadius * 2f)
        game.batch.setColor(1f, 1f, 1f, 0.9f)
        val lineWidth = 1.5f
        // Four thin lines outline the square around the circle; the ring texture is then drawn
        // inside that square at full opacity.
        game.batch.draw(whitePixel, left, bottom, cropRadius * 2f, lineWidth)
        game.batch.draw(whitePixel, left, top - lineWidth, cropRadius * 2f, lineWidth)
        game.batch.draw(whitePixel, left, bottom, lineWidth, cropRadius * 2f)
        game.batch.draw(whitePixel, right - lineWidth, bottom, lineWidth, cropRadius * 2f)
        game.batch.setColor(1f, 1f, 1f, 1f)
        game.batch.draw(ringTexture, left, bottom, cropRadius * 2f, cropRadius * 2f)

        game.font.data.setScale(0.31f)
        TextUtil.drawOutlinedCentered(
            game.batch, game.font, game.glyphLayout, uiStrings.createAdjustHint,
            min(virtualHeight - 30f, top + 26f), Color.WHITE, Color.BLACK, 1.4f,
        )

        drawSign(mainBounds, uiStrings.createDone)
    }

    private fun drawPreviewStep() {
        drawTitle(uiStrings.createPreviewTitle)
        if (previewFrames.isNotEmpty()) {
            val frame = previewFrames[(elapsed / 0.18f).toInt() % previewFrames.size]
            val width = 310f
            val cy = viewport.worldHeight * 0.52f + sin(elapsed * 2.4f) * 8f
            drawWingFrame(frame, WORLD_WIDTH / 2f, cy, min(width, 342.93f), withPlaceholder = false)
        }
        drawSign(leftSignBounds, uiStrings.createAnotherPhoto)
        drawSign(rightSignBounds, uiStrings.createSave)
    }

    /**
     * Crop gestures and swipes are processed every frame before taps. A tap on the back arrow
     * first tries to step back and only leaves for the menu from the first step.
     */
    private fun handleInput() {
        if (step == Step.CROP) handleCropGesture()
        if (step == Step.BACKGROUND || step == Step.WINGS) handleSwipe()

        val tap = InputUtil.justTouchedWorld(viewport) ?: return
        if (InputUtil.containsPoint(backBounds, tap)) {
            if (!onSystemBack()) game.goToMenu()
            return
        }
        when (step) {
            Step.BACKGROUND -> {
                if (InputUtil.containsPoint(leftArrowBounds, tap)) shiftOption(-1)
                else if (InputUtil.containsPoint(rightArrowBounds, tap)) shiftOption(1)
                else if (InputUtil.containsPoint(mainBounds, tap)) {
                    chosenCity = options[optionIndex]
                    step = Step.WINGS
                }
            }
            Step.WINGS -> {
                if (InputUtil.containsPoint(leftArrowBounds, tap)) shiftOption(-1)
                else if (InputUtil.containsPoint(rightArrowBounds, tap)) shiftOption(1)
                else if (InputUtil.containsPoint(mainBounds, tap)) confirmWings()
            }
            Step.SOURCE -> {
                if (InputUtil.containsPoint(galleryBounds, tap)) requestPhoto(false)
                else if (InputUtil.containsPoint(cameraBounds, tap)) requestPhoto(true)
            }
            Step.CROP -> {
                if (InputUtil.containsPoint(mainBounds, tap)) confirmCrop()
            }
            Step.PREVIEW -> {
                if (InputUtil.containsPoint(leftSignBounds, tap)) {
                    // Choosing another photo discards the face as well as the frames and returns
                    // to photo selection; the chosen city and wings are kept.
                    releasePreview()
                    step = Step.SOURCE
                } else if (InputUtil.containsPoint(rightSignBounds, tap)) {
                    saveCharacter()
                }
            }
        }
    }

    /**
     * Botón volver del celular (y flecha). Devuelve true si se consumió retrocediendo
     * un paso; false → el llamador vuelve al menú.
     */
    fun onSystemBack(): Boolean {
        return when (step) {
            Step.CROP -> {
                releasePhoto()
                step = Step.SOURCE
                true
            }
            Step.PREVIEW -> {
                releasePreviewFrames()
                step = Step.WINGS
                true
            }
            Step.SOURCE -> {
                step = Step.WINGS
                true
            }
            Step.WINGS -> {
                step = Step.BACKGROUND
                true
            }
            Step.BACKGROUND -> false
        }
    }

    /**
     * Moves through wing sets in the WINGS step and through cities otherwise, wrapping around at
     * both ends; adding count keeps the sum non-negative, so with 5 entries, index 0 and direction
     * -1 give (0 - 1 + 5) % 5 = 4.
     */
    private fun shiftOption(direction: Int) {
        val count = if (step == Step.WINGS) CustomCharacter.WING_SET_COUNT else options.size
        if (step == Step.WINGS) {
            wingIndex = (wingIndex + direction + count) % count
        } else {
            optionIndex = (optionIndex + direction + count) % count
        }
    }

    /**
     * With no face yet the flow continues to photo selection; with a face kept from an earlier
     * crop, it rebuilds the preview with the newly chosen wings.
     */
    private fun confirmWings() {
        chosenWings = wingIndex
        val face = pendingFace
        if (face != null) {
            releasePreviewFrames()
            previewFrames = CustomCharacter.buildFrames(face, chosenWings)
            step = Step.PREVIEW
        } else {
            step = Step.SOURCE
        }
    }

    // Barrido con el dedo para cambiar de trasfondo o de alas
    private fun handleSwipe() {
        if (Gdx.input.justTouched()) {
            swipeStartX = Gdx.input.x
        } else if (swipeStartX >= 0 && !Gdx.input.isTouched) {
            val deltaX = Gdx.input.x - swipeStartX
            swipeStartX = -1
            if (abs(deltaX) > Gdx.graphics.width * 0.15f) {
                shiftOption(if (deltaX < 0) 1 else -1)
            }
        }
    }

    /**
     * The callback is onPhotoResult for both sources; waitingForPhoto stays true until it runs.
     */
    private fun requestPhoto(fromCamera: Boolean) {
        if (waitingForPhoto) return
        waitingForPhoto = true
        if (fromCamera) photoPicker.takePhoto(::onPhotoResult) else photoPicker.pickFromGallery(::onPhotoResult)
    }

    /** Resultado del selector de fotos: ruta absoluta del archivo, o null si no hubo foto. */
    private fun onPhotoResult(path: String?) {
        // Cleared first so that the player can try again after a cancel or a failed load.
        waitingForPhoto = false
        if (path == null) return
        val pixmap = try {
            // A file that cannot be decoded as an image is treated like a cancelled pick.
            Pixmap(Gdx.files.absolute(path))
        } catch (_: Exception) {
            null
        } ?: return
        // If the player has left the photo step while the picker was open, the loaded photo is
        // freed and ignored.
        if (step != Step.SOURCE) {
            pixmap.dispose()
            return
        }
        startCrop(pixmap)
    }

    /**
     * Takes ownership of the pixmap and sets the starting zoom so that the photo's shorter side
     * exactly fills the window. For example, with an 800×600 photo and a 200-unit window, minScale
     * is 200 / 600 ≈ 0.333, so the photo is drawn at about 267×200.
     */
    private fun startCrop(pixmap: Pixmap) {
        releasePhoto()
        photoPixmap = pixmap
        photoTexture = Texture(pixmap).also {
            it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
        minScale = (cropRadius * 2f) / min(pixmap.width, pixmap.height)
        imgScale = minScale
        imgOffset.set(0f, 0f)
        dragPrev = null
        pinchPrevDist = 0f
        step = Step.CROP
    }

    /**
     * Two fingers pinch-zoom about their midpoint and pan by the midpoint's movement, while one
     * finger drags. Switching between modes clears the other mode's baseline so that the photo
     * does not jump, and the offset is clamped every frame.
     */
    private fun handleCropGesture() {
        val one = Gdx.input.isTouched(0)
        val two = Gdx.input.isTouched(1)
        val cy = cropCenterY()
        if (one && two) {
            // Separate scratch vectors keep the second unproject from overwriting the first point.
            val p1 = worldOf(0, tmpA)
            val p2 = worldOf(1, tmpB)
            val dist = p1.dst(p2)
            val midX = (p1.x + p2.x) / 2f
            val midY = (p1.y + p2.y) / 2f
            if (pinchPrevDist > 0f && dist > 0f) {
                tmpMid.set(midX, midY)
                zoomAbout(tmpMid, dist / pinchPrevDist, cy)
                imgOffset.add(midX - pinchPrevMid.x, midY - pinchPrevMid.y)
            }
            pinchPrevDist = dist
            pinchPrevMid.set(midX, midY)
            dragPrev = null
        } else if (one || two) {
            val point = worldOf(if (one) 0 else 1, tmpA)
            val prev = dragPrev
            if (prev == null) {
                // The point is copied because tmpA is reused on every frame.
                dragPrev = Vector2(point)
            } else {
                imgOffset.add(point.x - prev.x, point.y - prev.y)
                prev.set(point)
            }
            pinchPrevDist = 0f
        } else {
            dragPrev = null
            pinchPrevDist = 0f
        }
        clampOffset()
    }

    /**
     * Converts a pointer's screen position to world coordinates, writing into and returning the
     * given vector.
     */
    private fun worldOf(pointer: Int, out: Vector2): Vector2 {
        out.set(Gdx.input.getX(pointer).toFloat(), Gdx.input.getY(pointer).toFloat())
        return viewport.unproject(out)
    }

    /**
     * Scales the photo while keeping the image point under the focus fixed, with positions
     * measured from the window centre. The ratio is taken after clamping, so the photo stops at
     * the zoom limits without drifting. For example, with the focus at fx = 50, offset 0 and ratio
     * 2, the offset becomes 50 + (0 - 50) * 2 = -50, and the image point that was 50 units from
     * the photo's centre lands back under the focus.
     */
    private fun zoomAbout(focus: Vector2, factor: Float, windowCenterY: Float) {
        val newScale = (imgScale * factor).coerceIn(minScale, minScale * CROP_MAX_ZOOM)
        val ratio = newScale / imgScale
        val fx = focus.x - WORLD_WIDTH / 2f
        val fy = focus.y - windowCenterY
        imgOffset.x = fx + (imgOffset.x - fx) * ratio
        imgOffset.y = fy + (imgOffset.y - fy) * ratio
        imgScale = newScale
    }

    /**
     * Stops the photo edges from moving inside the window square. At 800×600 and scale 1/3 with a
     * 100-unit radius, maxX is 133.3 - 100 = 33.3 and maxY is 100 - 100 = 0.
     */
    private fun clampOffset() {
        val pixmap = photoPixmap ?: return
        val maxX = max(0f, pixmap.width * imgScale / 2f - cropRadius)
        val maxY = max(0f, pixmap.height * imgScale / 2f - cropRadius)
        imgOffset.x = imgOffset.x.coerceIn(-maxX, maxX)
        imgOffset.y = imgOffset.y.coerceIn(-maxY, maxY)
    }

    /**
     * Maps the window square back to photo pixels. With 800×600, scale 1/3 and offset 0: left =
     * -133.3, top = 100, srcSize = 600, srcX = (-100 + 133.3) * 3 = 100 and srcY = 0, which gives
     * the centred 600×600 square. The coerceIn calls keep the square inside the photo.
     */
    private fun confirmCrop() {
        val pixmap = photoPixmap ?: return
        val w = pixmap.width
        val h = pixmap.height
        val left = imgOffset.x - w * imgScale / 2f
        val top = imgOffset.y + h * imgScale / 2f
        val srcSize = ((cropRadius * 2f) / imgScale).roundToInt().coerceIn(1, min(w, h))
        val srcX = (((-cropRadius) - left) / imgScale).roundToInt().coerceIn(0, w - srcSize)
        // Las filas del Pixmap crecen hacia abajo: se mide desde el borde superior de la imagen
        val srcY = ((top - cropRadius) / imgScale).roundToInt().coerceIn(0, h - srcSize)
        val face = CustomCharacter.makeFace(pixmap, srcX, srcY, srcSize)
        releasePhoto()
        releasePreview()
        pendingFace = face
        previewFrames = CustomCharacter.buildFrames(face, chosenWings)
        step = Step.PREVIEW
    }

    private fun saveCharacter() {
        val face = pendingFace ?: return
        // The face, city and wings are handed to the game, after which the local preview and face
        // are disposed before switching to the city screen.
        game.saveCustomCharacter(face, chosenCity, chosenWings)
        releasePreview()
        game.goToCity()
    }

    // Descartar la foto es seguro una vez hecho el recorte (se guarda solo el recorte).

    private fun releasePhoto() {
        photoTexture?.dispose()
        photoTexture = null
        photoPixmap?.dispose()
        photoPixmap = null
        dragPrev = null
        pinchPrevDist = 0f
    }

    private fun releasePreviewFrames() {
        previewFrames.forEach { it.dispose() }
        previewFrames = emptyList()
    }

    private fun releasePreview() {
        releasePreviewFrames()
        pendingFace?.dispose()
        pendingFace = null
    }

    private fun releaseWingPreviews() {
        wingPreviews.forEach { frames -> frames.forEach { it.dispose() } }
        wingPreviews = emptyList()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true centres the camera on the virtual world after each size change.
        viewport.update(width, height, true)
    }

    override fun pause() {}

    override fun resume() {}

    /**
     * Frees every per-visit resource; show rebuilds the wing previews on the next visit.
     */
    override fun hide() {
        releasePhoto()
        releasePreview()
        releaseWingPreviews()
    }

    /**
     * Besides the per-visit resources, frees the three textures created once per screen instance.
     */
    override fun dispose() {
        releasePhoto()
        releasePreview()
        releaseWingPreviews()
        whitePixel.dispose()
        ringTexture.dispose()
        headPlaceholder.dispose()
    }
}
