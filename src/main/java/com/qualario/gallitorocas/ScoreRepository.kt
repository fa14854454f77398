/*
 * Saves scores with a player name and city, and returns top scores and personal bests through
 * callbacks.
 */
package com.qualario.gallitorocas

interface ScoreRepository {
    fun saveScore(playerName: String, score: Int, city: City)
    fun loadTopScores(limit: Int, onLoaded: (List<ScoreEntry>) -> Unit)
    fun loadPersonalBest(playerName: String, onLoaded: (Int?) -> Unit)
}
