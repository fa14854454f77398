/*
 * Runs the same save-and-read checks on the Firestore repository and the Room repository, and
 * checks how the Firestore one handles an unknown city and a failed read. Repository loads answer
 * through callbacks, so await keeps running game frames until exactly one answer arrives.
 * clearScores runs first, so no earlier scores mix in.
 */
package com.qualario.gallitorocas.android.data

import com.google.firebase.firestore.FirebaseFirestore
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.Launched
import com.qualario.gallitorocas.ScoreEntry
import com.qualario.gallitorocas.ScoreRepository
import com.qualario.gallitorocas.clearScores
import com.qualario.gallitorocas.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoreRepositoryTest {
    @Before
    fun setUp() = clearScores()

    /** Runs frames until the callback has been delivered on the game thread (bounded). */
    private fun <T> await(app: Launched, load: ((T) -> Unit) -> Unit): T {
        val got = mutableListOf<T>()
        // The load starts before the loop, so an answer given at once is already collected when
        // the loop checks.
        load { got += it }
        var frames = 0
        // Up to 200 frames with a 5 ms sleep after each; single() then fails if no answer came, or
        // if more than one did.
        while (got.isEmpty() && frames++ < 200) {
            app.driver.frame()
            Thread.sleep(5)
        }
        return got.single()
    }

    private fun topScores(app: Launched, repo: ScoreRepository, limit: Int) =
        await<List<ScoreEntry>>(app) { repo.loadTopScores(limit, it) }

    /**
     * Ana saves 5, 12 and 7, so the top three by score are 12, 9 and 7, and Ana appears twice
     * because every score is kept, not just each player's best.
     */
    private fun savesAndReadsBack(app: Launched, repo: ScoreRepository) {
        repo.saveScore("Ana", 5, City.AREQUIPA)
        repo.saveScore("Bo", 9, City.EGYPT)
        repo.saveScore("Ana", 12, City.CUZCO)
        repo.saveScore("Cy", 3, City.RIO)
        repo.saveScore("Ana", 7, City.NEPAL)
        assertEquals(
            listOf(Triple("Ana", City.CUZCO, 12), Triple("Bo", City.EGYPT, 9), Triple("Ana", City.NEPAL, 7)),
            topScores(app, repo, 3).map { Triple(it.playerName, it.city, it.score) },
        )
        // A player's personal best is the highest of their scores (12 from 5, 12, 7); a player
        // with no scores gets null.
        assertEquals(12, await<Int?>(app) { repo.loadPersonalBest("Ana", it) })
        assertNull(await<Int?>(app) { repo.loadPersonalBest("Zoe", it) })
    }

    @Test
    fun firestoreRepositorySavesAndReadsBack() {
        val app = launch()
        savesAndReadsBack(app, FirebaseScoreRepository())
    }

    @Test
    fun roomRepositorySavesAndReadsBack() {
        val app = launch()
        savesAndReadsBack(app, RoomScoreRepository(app.activity))
    }

    @Test
    fun firestoreUnknownCityReadsAsCuzcoAndAFailedReadAnswersEmpty() {
        val app = launch()
        val repo = FirebaseScoreRepository()
        val scores = FirebaseFirestore.getInstance().collection("scores")
        // A raw document is written whose city matches no City value.
        scores.add(mapOf("playerName" to "Old", "city" to "ATLANTIS", "score" to 4))
        assertEquals(City.CUZCO, topScores(app, repo, 5).single().city)
        scores.add(mapOf("playerName" to "Bad", "score" to "n/a")) // the stand-in cannot order it: the read fails
        // When the read fails, the callback still fires, with an empty list.
        assertEquals(emptyList<ScoreEntry>(), topScores(app, repo, 5))
    }
}
