package com.qualario.gallitorocas

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.graphics.Texture
import com.qualario.gallitorocas.GameConfig.CUSTOM_CANVAS_H
import com.qualario.gallitorocas.GameConfig.CUSTOM_CANVAS_W
import com.qualario.gallitorocas.GameConfig.CUSTOM_FACE_OUTLINE_PX
import com.qualario.gallitorocas.GameConfig.CUSTOM_FACE_PX
import com.qualario.gallitorocas.GameConfig.CUSTOM_HITBOX_FACE_FRACTION
import com.qualario.gallitorocas.GameConfig.CUSTOM_SLOT_X
import com.qualario.gallitorocas.GameConfig.CUSTOM_SLOT_Y
import kotlin.math.hypot

/**
 * CUSTOM CHARACTER — crop a ROUND face from a photo and composite it onto fixed wing frames.
 * The face pixmap is 192px square and is saved as a PNG in local storage.
 */
object CustomCharacter {
    /**
     * Valid wing set indices run from 0 to this count minus one; wingFiles clamps any other value.
     */
    val WING_SET_COUNT: Int
        get() = WING_SETS.size

    private val WING_SETS = listOf(
        listOf("wings_generic_1.png", "wings_generic_2.png"),
        listOf("wings_macaw_1.png", "wings_macaw_2.png"),
        listOf("wings_eagle_1.png", "wings_eagle_2.png"),
        listOf("wings_condor_1.png", "wings_condor_2.png"),
        listOf("wings_falcon_1.png", "wings_falcon_2.png"),
    )

    // Face position inside the wing frames (template px).
    private const val FACE_X = CUSTOM_SLOT_X         // face top-left x
    /**
     * Position is in wing image pixels with y measured down from the top, as Pixmap uses.
     */
    private const val FACE_Y = CUSTOM_SLOT_Y         // face top-left y (y-down)

    /**
     * Face pixmap resolution. The face is drawn into the frame at this size with no extra scaling.
     */
    private const val FACE_SIZE = CUSTOM_FACE_PX

    private const val FACE_FILE = "custom_face_hd.png"

    // Outline color of the ring around the face circle.
    private const val OUTLINE_R = 30f / 255f
    private const val OUTLINE_G = 22f / 255f
    private const val OUTLINE_B = 34f / 255f

    /** Crop a ROUND face pixmap (FACE_SIZE×FACE_SIZE) from the photo region (srcX,srcY,side), with anti-aliased edge. */
    fun makeFace(source: Pixmap, srcX: Int, srcY: Int, srcSide: Int): Pixmap {
        // 1) Cut the raw square, halve it with bilinear filtering while it is at least twice the target, then scale to the target.
        val raw = Pixmap(srcSide, srcSide, Pixmap.Format.RGBA8888)
        // Blending off copies the photo's alpha as it is, instead of mixing it over a blank
        // pixmap.
        raw.setBlending(Pixmap.Blending.None)
        raw.drawPixmap(source, 0, 0, srcX, srcY, srcSide, srcSide)
        var cur = raw
        // Halving in steps keeps bilinear sampling from skipping pixels. For example, 800 becomes
        // 400, which is below 384*2, then a last scale to 192.
        while (cur.width >= FACE_SIZE * 2) {
            val half = cur.width / 2
            val dst = Pixmap(half, half, Pixmap.Format.RGBA8888)
            dst.setBlending(Pixmap.Blending.None)
            dst.setFilter(Pixmap.Filter.BiLinear)
            dst.drawPixmap(cur, 0, 0, cur.width, cur.height, 0, 0, half, half)
            // Each intermediate pixmap is freed once it has been read; raw is freed on the first
            // pass.
            cur.dispose()
            cur = dst
        }
        val face = Pixmap(FACE_SIZE, FACE_SIZE, Pixmap.Format.RGBA8888)
        face.setBlending(Pixmap.Blending.None)
        face.setFilter(Pixmap.Filter.BiLinear)
        face.drawPixmap(cur, 0, 0, cur.width, cur.height, 0, 0, FACE_SIZE, FACE_SIZE)
        cur.dispose()

        // 2) Mask the square to a circle with an anti-aliased edge and an outline ring.
        val cx = (FACE_SIZE - 1) / 2f
        val cy = (FACE_SIZE - 1) / 2f
        val r = FACE_SIZE / 2f
        // The outline ring is about 4 px wide, inside the circle's edge.
        val innerR = r - CUSTOM_FACE_OUTLINE_PX
        for (y in 0 until FACE_SIZE) {
            for (x in 0 until FACE_SIZE) {
                val d = hypot((x - cx).toDouble(), (y - cy).toDouble()).toFloat()
                // Pixels inside the ring keep the photo untouched; only the edge band is
                // rewritten.
                if (d >= innerR - 1f) {
                    // Alpha falls from 1 to 0 across about one pixel at radius r, which smooths
                    // the edge.
                    val coverage = (r - d + 0.5f).coerceIn(0f, 1f)
                    if (coverage <= 0f) face.drawPixel(x, y, 0)
                    else {
                        // Blends photo colour into the outline colour over one pixel at the ring's
                        // inner edge.
                        val ringMix = (d - innerR + 0.5f).coerceIn(0f, 1f)
                        val p = face.getPixel(x, y)
                        // Pixmap pixels are RGBA8888 with red in the top byte; the photo's alpha
                        // is replaced by coverage.
                        val rr = ((p ushr 24) and 0xFF) / 255f
                        val gg = ((p ushr 16) and 0xFF) / 255f
                        val bb = ((p ushr 8) and 0xFF) / 255f
                        val outR = rr * (1f - ringMix) + OUTLINE_R * ringMix
                        val outG = gg * (1f - ringMix) + OUTLINE_G * ringMix
                        val outB = bb * (1f - ringMix) + OUTLINE_B * ringMix
                        face.drawPixel(x, y, Color.rgba8888(outR, outG, outB, coverage))
                    }
                }
            }
        }
        return face
    }

    fun saveFace(face: Pixmap) {
        PixmapIO.writePNG(Gdx.files.local(FACE_FILE), face)
    }

    fun loadFace(): Pixmap? {
        val f = Gdx.files.local(FACE_FILE)
        if (!f.exists()) return null
        // An unreadable file counts as no saved face.
        return try { Pixmap(f) } catch (e: Exception) { null }
    }

    /** Bird frames: chosen wings + face composited at its fixed pixel position. */
    fun buildFrames(face: Pixmap, wingSet: Int): List<Texture> {
        // Loaded textures belong to the caller, who must dispose them.
        return wingFiles(wingSet).map { name ->
            val wingPix = Pixmap(Gdx.files.internal(name))
            val frame = Pixmap(wingPix.width, wingPix.height, Pixmap.Format.RGBA8888)
            frame.setBlending(Pixmap.Blending.None)
            frame.drawPixmap(wingPix, 0, 0)
            wingPix.dispose()
            // Draw the face over the wings at its fixed position.
            frame.setBlending(Pixmap.Blending.SourceOver)
            frame.setFilter(Pixmap.Filter.BiLinear)
            frame.drawPixmap(face, 0, 0, face.width, face.height,
                FACE_X, FACE_Y, FACE_SIZE, FACE_SIZE)
            val tex = Texture(frame)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            frame.dispose()
            tex
        }
    }

    fun wingTextures(wingSet: Int): List<Texture> = wingFiles(wingSet).map { name ->
        Texture(Gdx.files.internal(name)).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
    }

    private fun wingFiles(wingSet: Int): List<String> = WING_SETS[wingSet.coerceIn(0, WING_SETS.size - 1)]

    /** Hitbox around the face, 85% of the face size. */
    fun hitbox(): BirdHitbox {
        // Fractions of the wing template's width and header height in pixels. The hitbox is 85%
        // of the face, e.g. 163.2/497 wide.
        return BirdHitbox(
            widthFraction = FACE_SIZE * CUSTOM_HITBOX_FACE_FRACTION / CUSTOM_CANVAS_W,
            heightFraction = FACE_SIZE * CUSTOM_HITBOX_FACE_FRACTION / CUSTOM_CANVAS_H,
            centerYFraction = 1f - (FACE_Y + FACE_SIZE / 2f) / CUSTOM_CANVAS_H
        )
    }
}
