package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Texture
import com.qualario.gallitorocas.screens.CityScreen
import com.qualario.gallitorocas.screens.GameScreen
import com.qualario.gallitorocas.screens.MenuScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test launches its own app, so selections and unlocks start from whatever the stored state
 * holds.
 */
@RunWith(RobolectricTestRunner::class)
class CityPickerTest {
    @Test
    fun pickerSelectsUnlocksThroughAdAndPagesAndTheRunUsesTheCity() {
        val app = launch()
        val game = app.game
        app.driver.tap(109f, 69f) // menu city sign: 65..153 x 53.4..84.9
        assertTrue(app.screen is CityScreen)

        // World 320 x 470; thumbnail columns 25..111, 117..203, 209..295; row tops 418, 301.7, 185.3
        app.driver.tap(160f, 400f) // page 1, second thumbnail: AREQUIPA
        assertEquals(City.AREQUIPA, game.selectedCity)
        assertFalse(game.isUnlocked(City.EGYPT))
        // Tapping a locked city only unlocks it; the selection stays on AREQUIPA until the city is
        // tapped again.
        app.driver.tap(252f, 290f) // sixth thumbnail: EGYPT, locked; the ad stand-in rewards at once
        assertTrue(game.isUnlocked(City.EGYPT))
        assertEquals(City.AREQUIPA, game.selectedCity)
        app.driver.tap(252f, 290f) // EGYPT again, now unlocked
        assertEquals(City.EGYPT, game.selectedCity)

        app.driver.tap(160f, 445f) // tab 2 of 3: 141..179 x 426..464
        app.driver.tap(68f, 400f) // first thumbnail of page 2: NEPAL (city 10)
        app.driver.tap(252f, 175f) // last one: USA (city 18)
        // Each tap on a locked city only unlocked it, so EGYPT stays selected and ARGENTINA, never
        // tapped, stays locked.
        assertEquals(listOf(true, true, false), listOf(City.NEPAL, City.USA, City.ARGENTINA).map(game::isUnlocked))
        assertEquals(City.EGYPT, game.selectedCity)

        app.driver.tap(160f, 35f) // back arrow: 120..200 x 15..55
        assertTrue(app.screen is MenuScreen)
        app.driver.tap(160f, 160f) // play button
        val bird = privateField<Bird>(app.screen as GameScreen, "bird")
        // With EGYPT selected, the run's bird uses the two ibis frames and is 63 wide.
        assertEquals(listOf(game.ibisFlap1, game.ibisFlap2), privateField<List<Texture>>(bird, "frames"))
        assertEquals(63f, bird.width, 0f)
    }
}
