/*
 * Checks the system back key: on the credits screen it returns to the menu and leaves the activity
 * open, while on the menu it finishes the activity.
 */
package com.qualario.gallitorocas.android

import com.qualario.gallitorocas.launch
import com.qualario.gallitorocas.screens.CreditsScreen
import com.qualario.gallitorocas.screens.MenuScreen
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackButtonTest {
    @Test
    @Suppress("DEPRECATION")
    fun backReturnsToMenuFromCreditsAndClosesFromMenu() {
        val app = launch()
        app.driver.tap(250f, 421f) // menu credits sign (194, 401, 112x40)
        assertTrue(app.screen is CreditsScreen)

        app.activity.onBackPressed()
        // The check before this frame would still see the credits screen.
        app.driver.frame() // the step back runs on the game thread
        assertTrue(app.screen is MenuScreen)
        assertFalse(app.activity.isFinishing)

        // No frame is run here, because from the menu the activity is already finishing when
        // onBackPressed returns.
        app.activity.onBackPressed()
        assertTrue(app.activity.isFinishing)
    }
}
