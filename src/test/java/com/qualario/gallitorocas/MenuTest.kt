/*
 * Drives the launched game through its menu by tapping world coordinates and checks four
 * behaviours: the sound toggle, the player-name dialog, the banner on the credits and records
 * screens, and saved settings being read by a second launch. Each tap is aimed at the centre of a
 * box listed in the class comment, so moving a menu element means updating those numbers. Every
 * test launches its own activity after clearScores has emptied the score store.
 */
package com.qualario.gallitorocas

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.gms.ads.AdView
import com.qualario.gallitorocas.screens.CreditsScreen
import com.qualario.gallitorocas.screens.MenuScreen
import com.qualario.gallitorocas.screens.RecordsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Menu bounds (MenuScreen, world units): sound icon (14,391 69x50), credits (194,401 112x40),
 *  name sign (105,90.9 110x39.3), records (167,53.4 88x31.4); back arrow on the others (120,15 80x40). */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Before
    fun setUp() = clearScores()

    /**
     * (48, 416) falls inside the sound icon's box, 14..83 x 391..441.
     */
    private fun Launched.tapSound() = driver.tap(48f, 416f)

    @Test
    fun soundIconTogglesSoundOffAndOn() {
        val app = launch()
        assertTrue(app.game.soundEnabled)
        // Each tap flips soundEnabled, so two taps bring it back to true.
        app.tapSound()
        assertFalse(app.game.soundEnabled)
        app.tapSound()
        assertTrue(app.game.soundEnabled)
    }

    /** Taps the name sign and returns libGDX's text dialog with its text field. */
    private fun Launched.openNameDialog(): Pair<AlertDialog, EditText> {
        // (160, 110) falls inside the name sign, 105..215 x 90.9..130.2.
        driver.tap(160f, 110f)
        // The dialog is fetched right after the tap, so the latest dialog shown is the one this
        // tap opened.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        return dialog to shadowOf(dialog).view as EditText
    }

    @Test
    fun nameDialogSetsTheNameAndCancelKeepsIt() {
        val app = launch()
        val (dialog, field) = app.openNameDialog()
        field.setText("Ana")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.driver.frame() // the listener runs on the game thread's next frame
        assertEquals("Ana", app.game.playerName)

        // Reopening the dialog shows the current name already filled in.
        val (again, prefilled) = app.openNameDialog()
        assertEquals("Ana", prefilled.text.toString())
        prefilled.setText("Otro")
        // Cancel drops the edited text: after two frames the name is still the one set before.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        app.driver.frames(2)
        assertEquals("Ana", app.game.playerName)
    }

    @Test
    fun creditsAndRecordsShowTheBannerAndBackHidesIt() {
        val app = launch()
        // The banner sits beside the game's view under the first child of the content view; it is
        // found by type, and single() fails if there is none or more than one.
        val container = app.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val banner = (0 until container.childCount).map(container::getChildAt).filterIsInstance<AdView>().single()
        assertEquals(View.GONE, banner.visibility)

        // Credits is tapped at (250, 421) inside 194..306 x 401..441, and records at (211, 69)
        // inside 167..255 x 53.4..84.8.
        for ((x, y, screen) in listOf(Triple(250f, 421f, CreditsScreen::class), Triple(211f, 69f, RecordsScreen::class))) {
            app.driver.tap(x, y)
            app.driver.frame()
            assertEquals(screen, app.screen::class)
            assertEquals(View.VISIBLE, banner.visibility)
            app.driver.tap(160f, 35f) // back arrow
            app.driver.frame()
            assertTrue(app.screen is MenuScreen)
            assertEquals(View.GONE, banner.visibility)
        }
        // Two screens were opened and the count is 2, so each opening requests one ad and neither
        // the launch nor the back taps request any.
        assertEquals(2, banner.loadCount)
    }

    @Test
    fun savedStateSurvivesANewLaunch() {
        // Each persisted setting is changed on this launch: name, sound, an unlocked and selected
        // city, and the creator unlock.
        val first = launch()
        first.game.playerName = "Luz"
        first.tapSound()
        first.game.unlockEgypt()
        first.game.selectedCity = City.EGYPT
        first.game.unlockCreator()

        // A new activity in the same process must read back everything the first one saved.
        val game = launch().game
        assertEquals("Luz", game.playerName)
        assertFalse(game.soundEnabled)
        assertEquals(City.EGYPT, game.selectedCity)
        assertTrue(game.isUnlocked(City.EGYPT))
        assertTrue(game.isUnlocked(City.CREATOR))
    }
}
