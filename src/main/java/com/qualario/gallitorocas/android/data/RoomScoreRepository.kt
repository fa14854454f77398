/*
 * Local ScoreRepository backed by Room. Every DAO call runs on the one thread of a single-thread
 * executor, so queued saves and loads run in the order they were submitted. Results are posted
 * back to the libGDX thread through Gdx.app.postRunnable.
 */
package com.qualario.gallitorocas.android.data

import android.content.Context
import com.badlogic.gdx.Gdx
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.ScoreEntry
import com.qualario.gallitorocas.ScoreRepository
import java.util.concurrent.Executors

class RoomScoreRepository(context: Context) : ScoreRepository {

    private val dao = AppDatabase.getInstance(context).scoreDao()
    /**
     * Because there is one worker thread, a load queued after a saveScore call sees that score.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun saveScore(playerName: String, score: Int, city: City) {
        executor.execute {
            dao.insert(
                ScoreEntity(
                    playerName = playerName,
                    score = score,
                    timestampMillis = System.currentTimeMillis(),
                    city = city.name,
                )
            )
        }
    }

    override fun loadTopScores(limit: Int, onLoaded: (List<ScoreEntry>) -> Unit) {
        executor.execute {
            val entries = dao.getTopScores(limit).map {
                ScoreEntry(
                    playerName = it.playerName,
                    city = runCatching { City.valueOf(it.city) }.getOrDefault(City.CUZCO),
                    score = it.score,
                    timestamp = it.timestampMillis,
                )
            }
            Gdx.app.postRunnable { onLoaded(entries) }
        }
    }

    override fun loadPersonalBest(playerName: String, onLoaded: (Int?) -> Unit) {
        executor.execute {
            // The DAO returns null when the player has no rows, so the callback receives null.
            val best = dao.getPersonalBest(playerName)?.score
            Gdx.app.postRunnable { onLoaded(best) }
        }
    }
}
