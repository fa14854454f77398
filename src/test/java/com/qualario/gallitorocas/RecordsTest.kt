/*
 * Checks the records screen: it lists the seven best saved scores with name and city, an empty
 * store loads an empty list, and five quick taps on its title unlock the creator city. Scores are
 * saved through the game and read back from the screen's private list once its load callback has
 * had frames to run. The pause test shows that the tap count restarts after a gap longer than 1.5
 * s.
 */
package com.qualario.gallitorocas

import com.badlogic.gdx.math.Rectangle
import com.qualario.gallitorocas.android.R
import com.qualario.gallitorocas.screens.RecordsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    @Before
    fun setUp() = clearScores()

    /** Taps the menu's records sign (167,53.4 88x31.4) and lets the scores' callback run. */
    private fun Launched.openRecords(): RecordsScreen {
        // (211, 69) falls inside the records sign, 167..255 x 53.4..84.8.
        driver.tap(211f, 69f)
        // The scores arrive through a callback, so two frames pass before the list is read.
        driver.frames(2)
        return screen as RecordsScreen
    }

    private fun topScores(screen: RecordsScreen) = privateField<List<ScoreEntry>>(screen, "topScores")

    @Test
    fun recordsListTheBestSevenScoresWithNameAndCity() {
        val app = launch()
        // Eight scores are saved in all: 12, 9, 6 and then 1 to 5; sorted from highest, the top
        // seven are 12, 9, 6, 5, 4, 3, 2, and the anonymous 1 is dropped.
        for ((name, city, score) in listOf(Triple("Ana", City.CUZCO, 6), Triple("Beto", City.EGYPT, 12), Triple("Caro", City.AREQUIPA, 9))) {
            app.game.playerName = name
            app.game.selectedCity = city
            app.game.saveScore(score)
        }
        // The last city selected, AREQUIPA, stays selected, so all five anonymous scores carry it.
        app.game.playerName = "" // a blank name is saved as the anonymous label
        (1..5).forEach(app.game::saveScore)

        val top = topScores(app.openRecords())
        val anonymous = app.activity.getString(R.string.anonymous_player_label)
        assertEquals(
            listOf("Beto" to City.EGYPT, "Caro" to City.AREQUIPA, "Ana" to City.CUZCO) + List(4) { anonymous to City.AREQUIPA },
            top.map { it.playerName to it.city },
        )
        assertEquals(listOf(12, 9, 6, 5, 4, 3, 2), top.map { it.score })
    }

    @Test
    fun recordsWithNoScoresLoadAnEmptyList() {
        val screen = launch().openRecords()
        assertTrue(privateField<Boolean>(screen, "loaded"))
        assertEquals(emptyList<ScoreEntry>(), topScores(screen))
    }

    /** Taps the records title (its box is set while drawing) [count] times, 2 frames of 1/30 s apart. */
    private fun Launched.tapTitle(screen: RecordsScreen, count: Int) {
        // The title's box is filled in only while the screen draws, so it is read after
        // openRecords has run frames.
        val title = privateField<Rectangle>(screen, "titleBounds")
        repeat(count) { driver.tap(title.x + title.width / 2f, title.y + title.height / 2f) }
    }

    @Test
    fun fiveQuickTitleTapsUnlockTheCreator() {
        val app = launch()
        val screen = app.openRecords()
        // Four taps are one short of the five needed, so nothing is unlocked yet.
        app.tapTitle(screen, 4)
        assertFalse(app.game.creatorUnlocked)
        app.tapTitle(screen, 1)
        assertTrue(app.game.creatorUnlocked)
        assertTrue(app.game.isUnlocked(City.CREATOR))
    }

    @Test
    fun aPauseOverOneAndAHalfSecondsRestartsTheTapCount() {
        val app = launch()
        val screen = app.openRecords()
        app.tapTitle(screen, 4)
        // A single 1.6 s frame is longer than the 1.5 s window, so the four earlier taps no longer
        // count; four more bring the count back to four, and the fifth unlocks.
        app.driver.frame(1.6f)
        app.tapTitle(screen, 4)
        assertFalse(app.game.isUnlocked(City.CREATOR))
        app.tapTitle(screen, 1)
        assertTrue(app.game.isUnlocked(City.CREATOR))
    }
}
