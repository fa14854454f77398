/*
 * One row of the scores table; an id of 0 lets Room assign the key, and city holds the enum name
 * as text.
 */
package com.qualario.gallitorocas.android.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scores")
data class ScoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playerName: String = "",
    val score: Int,
    val timestampMillis: Long,
    val city: String,
)
