package com.qualario.gallitorocas

/** Marca registrada de una partida. */
data class ScoreEntry(
    val playerName: String,
    val city: City,
    val score: Int,
    val timestamp: Long,
)
