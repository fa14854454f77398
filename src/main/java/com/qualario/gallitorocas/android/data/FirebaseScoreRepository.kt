/*
 * Stores and reads scores in a Firestore collection, with one document per saved score holding the
 * player name, city name, score and device timestamp. Reads are asynchronous. Each result, or an
 * empty or null fallback on failure, is posted to the libGDX thread through Gdx.app.postRunnable
 * so callers can touch game state. Writes are fire-and-forget.
 */
package com.qualario.gallitorocas.android.data

import com.badlogic.gdx.Gdx
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.ScoreEntry
import com.qualario.gallitorocas.ScoreRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

private const val COLLECTION = "scores"
private const val FIELD_PLAYER_NAME = "playerName"
private const val FIELD_CITY = "city"
private const val FIELD_SCORE = "score"
private const val FIELD_TIMESTAMP = "timestampMillis"
/**
 * The maximum number of the player's documents that loadPersonalBest fetches, without any
 * ordering. The best score is taken only among those fetched.
 */
private const val PERSONAL_BEST_LOOKBACK = 100L

class FirebaseScoreRepository : ScoreRepository {

    private val db = FirebaseFirestore.getInstance()

    override fun saveScore(playerName: String, score: Int, city: City) {
        val doc = hashMapOf(
            FIELD_PLAYER_NAME to playerName,
            FIELD_CITY to city.name,
            FIELD_SCORE to score,
            FIELD_TIMESTAMP to System.currentTimeMillis(),
        )
        db.collection(COLLECTION).add(doc)
    }

    override fun loadTopScores(limit: Int, onLoaded: (List<ScoreEntry>) -> Unit) {
        db.collection(COLLECTION)
            .orderBy(FIELD_SCORE, Query.Direction.DESCENDING)
            .limit(limit.toLong())
            .get()
            .addOnSuccessListener { snapshot ->
                val entries = snapshot.documents.map { doc ->
                    val cityName = doc.getString(FIELD_CITY) ?: ""
                    // Missing fields fall back to an empty name, score 0 and timestamp 0. A
                    // missing or unknown city name makes City.valueOf throw, which runCatching
                    // turns into City.CUZCO; for example, a city of "" gives CUZCO.
                    ScoreEntry(
                        playerName = doc.getString(FIELD_PLAYER_NAME) ?: "",
                        city = runCatching { City.valueOf(cityName) }.getOrDefault(City.CUZCO),
                        score = doc.getLong(FIELD_SCORE)?.toInt() ?: 0,
                        timestamp = doc.getLong(FIELD_TIMESTAMP) ?: 0L,
                    )
                }
                Gdx.app.postRunnable { onLoaded(entries) }
            }
            .addOnFailureListener {
                // On failure, callers receive an empty list, the same as when no scores exist.
                Gdx.app.postRunnable { onLoaded(emptyList()) }
            }
    }

    override fun loadPersonalBest(playerName: String, onLoaded: (Int?) -> Unit) {
        db.collection(COLLECTION)
            .whereEqualTo(FIELD_PLAYER_NAME, playerName)
            .limit(PERSONAL_BEST_LOOKBACK)
            .get()
            .addOnSuccessListener { snapshot ->
                val best = snapshot.documents.mapNotNull { it.getLong(FIELD_SCORE)?.toInt() }.maxOrNull()
                // maxOrNull yields null when no fetched document has a numeric score, so null
                // means either no scores or, in the failure branch, a failed query.
                Gdx.app.postRunnable { onLoaded(best) }
            }
            .addOnFailureListener {
                Gdx.app.postRunnable { onLoaded(null) }
            }
    }
}
