/*
 * Checks that GameConfig.starsForScore gives one star per threshold reached, with scores below
 * zero still giving one star and scores past 18 giving five.
 */
package com.qualario.gallitorocas

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class StarsForScoreTest {
    @Test
    fun starsFollowTheThresholdsClampedToOneToFive() {
        // Thresholds 0, 3, 7, 12, 18.
        val scores = intArrayOf(-4, 0, 2, 3, 6, 7, 11, 12, 17, 18, 500)
        val stars = intArrayOf(1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5)
        assertArrayEquals(stars, scores.map { GameConfig.starsForScore(it) }.toIntArray())
    }
}
