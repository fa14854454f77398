package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Rectangle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Textures need GL, so these run in a launched app and borrow the game's. */
@RunWith(RobolectricTestRunner::class)
class PillarAndBirdRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test launches one app and reuses it.
     */
    private val game by lazy { launch().game }

    private fun centre(pillar: RockPillar) = (pillar.gapBottom + pillar.gapTop) / 2f

    @Test
    fun pillarGapStaysBetweenGroundMarginAndCeiling() {
        val rock = game.rockTexture
        val pillar = RockPillar(rock, rock, rock, rock, 0f)
        for (ceiling in listOf(455f, 300f)) {
            pillar.ceilingY = ceiling
            repeat(200) {
                pillar.recycle(0f)
                // The range is 116.5 to ceiling - 101.5: 116.5..353.5 for 455 and 116.5..198.5 for
                // 300.
                assertTrue(centre(pillar) in 116.5f..ceiling - 101.5f)
            }
            pillar.recycle(0f, forceCentered = true)
            // forceCentered puts the centre mid-range: (116.5 + 353.5) / 2 = 235 for 455, 157.5
            // for 300.
            assertEquals((116.5f + ceiling - 101.5f) / 2f, centre(pillar), 1e-3f)
        }
        pillar.ceilingY = 455f
        pillar.recycle(0f, forceCentered = true) // centre 235
        pillar.updateCeiling(300f) // clamped to 300 - 101.5
        assertEquals(198.5f, centre(pillar), 1e-3f)
        // 200 - 101.5 = 98.5 is below 116.5, so no centre fits.
        pillar.updateCeiling(200f) // no valid range: left as is
        pillar.updateCeiling(455f) // in range: left as is
        assertEquals(198.5f, centre(pillar), 1e-3f)
    }

    @Test
    fun partialTileContinuesTheWholeTileItAdjoins() {
        val rock = game.rockTexture // 56 x 56, so a whole cap or tile is drawn 56 high
        val pillar = RockPillar(rock, rock, rock, rock, 0f).apply { ceilingY = 455f; recycle(0f, forceCentered = true) }
        game.batch.begin()
        pillar.render(game.batch)
        // SpriteBatch keeps 5 floats per vertex (x, y, colour, u, v), 20 per quad, bottom-left
        // vertex first, then top-left.
        val v = privateField<FloatArray>(game.batch, "vertices")
        // Each quad as (bottom y, top y, v of its bottom edge, v of its top edge).
        val quads = (0 until privateField<Int>(game.batch, "idx") step 20).map { floatArrayOf(v[it + 1], v[it + 6], v[it + 4], v[it + 9]) }
        game.batch.end()
        // Both columns are 152.5 high: cap, one tile, and 40.5 of a tile at the far end.
        val (bottomPart, topPart) = quads.filter { it[1] - it[0] < 56f }
        // Below a whole tile the part starts at the image's top row; above one, at its bottom row.
        assertEquals(0f, bottomPart[3], 0f)
        assertEquals(1f, topPart[2], 0f)
    }

    private fun drawnFrame(bird: Bird, animTime: Float): Texture {
        bird.bob(animTime, 200f)
        game.batch.begin()
        bird.render(game.batch)
        // lastTexture is the texture of the last draw, the frame the bird rendered.
        return privateField<Texture>(game.batch, "lastTexture").also { game.batch.end() }
    }

    private fun assertBounds(x: Float, y: Float, w: Float, h: Float, r: Rectangle) =
        assertArrayEquals(floatArrayOf(x, y, w, h), floatArrayOf(r.x, r.y, r.width, r.height), 1e-3f)

    @Test
    fun birdCyclesFramesAtItsDurationAndBoundsFollowTheHitbox() {
        val (a, b, c) = listOf(game.condorFlap1, game.condorFlap2, game.flappyFrame1)
        val twoFrames = Bird(a, b) // 0.14 s a frame
        // 0.13 is in frame 0, 0.15 passes 0.14 into frame 1, and 0.29 passes 0.28 and wraps to
        // frame 0.
        assertEquals(listOf(a, b, a), listOf(0.13f, 0.15f, 0.29f).map { drawnFrame(twoFrames, it) })
        val slow = Bird(listOf(a, b, c), frameDuration = 0.2f)
        // With 0.2 s frames: 0.19 gives a, 0.21 gives b, 0.41 gives c, and 0.61 wraps to a.
        assertEquals(listOf(a, b, c, a), listOf(0.19f, 0.21f, 0.41f, 0.61f).map { drawnFrame(slow, it) })

        val boxed = Bird(listOf(a, b), hitbox = BirdHitbox(0.5f, 0.6f, centerXFraction = 0.4f))
        // x is the bird's centre: 100 - 42 / 2 = 79 for the left edge.
        twoFrames.reset(100f, 200f)
        boxed.reset(100f, 200f)
        val h = twoFrames.height
        // Default: 42 wide, 0.12 * 42 = 5.04 off every side.
        assertBounds(79f + 5.04f, 200f - h / 2f + 5.04f, 42f - 10.08f, h - 10.08f, twoFrames.getBounds())
        // Hitbox: 21 x 0.6h centred at x = 79 + 0.4 * 42 = 95.8, y = 200.
        assertBounds(95.8f - 10.5f, 200f - 0.3f * h, 21f, 0.6f * h, boxed.getBounds())
    }
}
