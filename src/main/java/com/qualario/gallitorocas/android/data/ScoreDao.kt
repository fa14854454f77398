/*
 * Room access to the scores table: a plain insert, the top N rows by score, and one player's
 * highest row.
 */
package com.qualario.gallitorocas.android.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ScoreDao {

    @Insert
    fun insert(score: ScoreEntity)

    @Query("SELECT * FROM scores ORDER BY score DESC LIMIT :limit")
    fun getTopScores(limit: Int): List<ScoreEntity>

    /**
     * Returns null when the player has no rows; among tied scores, the row returned is not
     * specified.
     */
    @Query("SELECT * FROM scores WHERE playerName = :playerName ORDER BY score DESC LIMIT 1")
    fun getPersonalBest(playerName: String): ScoreEntity?
}
