package com.qualario.gallitorocas

import com.badlogic.gdx.math.MathUtils
import com.qualario.gallitorocas.screens.GameScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviveTest {
    private fun state(screen: GameScreen) = privateField<Enum<*>>(screen, "state").name
    private fun score(screen: GameScreen) = privateField<Int>(screen, "score")

    @Test
    fun reviveThroughTheAdGoesOnWithTheScoreKept() {
        // This class has no @Before, so scores kept in the process from other tests are cleared
        // here.
        clearScores()
        MathUtils.random.setSeed(7)
        val app = launch()
        app.driver.tap(160f, 160f) // menu play button
        val screen = app.screen as GameScreen
        app.driver.tap(300f, 300f) // first flap starts the run
        // Flap whenever the bird sinks below the first gap's centre, until that pipe is passed.
        val bird = privateField<Bird>(screen, "bird")
        val pipe = privateField<List<RockPillar>>(screen, "pipes").first()
        var frames = 0
        // Bounded at 300 frames, so a missed pipe fails on the score check instead of hanging.
        while (score(screen) == 0 && frames++ < 300) {
            if (bird.y < (pipe.gapBottom + pipe.gapTop) / 2f) app.driver.tap(300f, 300f) else app.driver.frame()
        }
        assertEquals(1, score(screen))
        app.driver.frames(120)
        assertEquals("GAME_OVER", state(screen))

        app.driver.tap(160f, 319f) // revive button: 65..255 x 293.5..345.5; the ad stand-in rewards at once
        assertEquals("PLAYING", state(screen))
        // Reviving keeps the score instead of starting again from 0.
        assertEquals(1, score(screen))
        assertEquals(235f, bird.y, 2f) // lifted off the ground to mid-height (470 / 2), one frame of fall since
        app.driver.tap(300f, 300f) // a flap, and the run goes on
        app.driver.frames(10)
        assertEquals("PLAYING", state(screen))
    }
}
