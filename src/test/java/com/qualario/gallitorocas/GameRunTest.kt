package com.qualario.gallitorocas

import com.badlogic.gdx.math.MathUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.qualario.gallitorocas.screens.GameScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRunTest {
    @Before
    fun setUp() = clearScores()

    private fun state(screen: GameScreen) = privateField<Enum<*>>(screen, "state").name
    private fun score(screen: GameScreen) = privateField<Int>(screen, "score")

    /** Flaps whenever the bird sinks below the centre of the first pipe's gap, until it is passed. */
    private fun flyThroughFirstPipe(app: Launched, screen: GameScreen) {
        val bird = privateField<Bird>(screen, "bird")
        val pipe = privateField<List<RockPillar>>(screen, "pipes").first()
        var frames = 0
        // Bounded at 300 frames, so a missed pipe ends the loop and fails on the score check
        // instead of hanging.
        while (score(screen) == 0 && frames++ < 300) {
            if (bird.y < (pipe.gapBottom + pipe.gapTop) / 2f) app.driver.tap(300f, 300f) else app.driver.frame()
        }
    }

    @Test
    fun runFromMenuScoresDiesAndRetrySavesTheScore() {
        // Seeded so that the pipe gaps and the flight are the same on every run.
        MathUtils.random.setSeed(7)
        val app = launch()
        app.game.playerName = "Ana"
        app.driver.tap(160f, 160f) // play button
        val screen = app.screen as GameScreen
        assertEquals("READY", state(screen))
        // The first pipe of the first run is centred under the 470-high view: (116.5 + 368.5) / 2.
        val first = privateField<List<RockPillar>>(screen, "pipes").first()
        assertEquals(242.5f, (first.gapBottom + first.gapTop) / 2f, 0.01f)

        // The first tap leaves READY and starts play.
        app.driver.tap(300f, 300f)
        assertEquals("PLAYING", state(screen))
        flyThroughFirstPipe(app, screen)
        assertEquals(1, score(screen))

        app.driver.frames(120) // no more flaps: the bird falls and hits
        assertEquals("GAME_OVER", state(screen))

        app.driver.tap(160f, 230f) // away from the revive button and the back arrow: retry
        assertEquals("READY", state(screen))
        assertEquals(1, privateField<Int>(screen, "personalBest")) // the best that the next game over shows
        val saved = FirebaseFirestore.getInstance().collection("scores").get()
        var docs = emptyList<Pair<String?, Long?>>()
        // docs is read right after, so this passes only if the success listener runs before
        // addOnSuccessListener returns.
        saved.addOnSuccessListener { s -> docs = s.documents.map { it.getString("playerName") to it.getLong("score") } }
        assertEquals(listOf("Ana" to 1L), docs)
    }
}
