/*
 * Checks the splash activity's privacy consent. On a first launch, a dialog that cannot be
 * cancelled offers accept, decline and read. Accepting starts the game activity and finishes the
 * splash. Declining finishes without starting it and without recording consent. Reading opens the
 * policy in a language picked from the default locale and leaves the dialog open. Once consent is
 * given, a later launch shows no dialog and starts the game 1500 ms after onCreate.
 */
package com.qualario.gallitorocas.android

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** First launch: the consent dialog shows and cannot be cancelled. */
    private fun firstLaunch(): Pair<SplashActivity, AlertDialog> {
        val activity = start()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        return activity to dialog
    }

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        // Idling the main looper runs whatever the click posted, so started activities and
        // finishing can be seen right away.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call takes the next started activity off the shadow's queue and gives null when none
     * was started.
     */
    private fun startedClass(activity: SplashActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun acceptOpensGameAndLaterLaunchOpensItAfterSplashWithoutDialog() {
        val (activity, dialog) = firstLaunch()
        click(dialog, BUTTON_POSITIVE)
        assertEquals(AndroidLauncher::class.java.name, startedClass(activity))
        assertTrue(activity.isFinishing)

        // The clock is read before start(), because setup() moves it forward after the delayed
        // start is posted.
        val posted = SystemClock.uptimeMillis() // onCreate posts the delayed start now; setup() advances the clock
        val later = start()
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog()) // no new dialog
        val looper = shadowOf(Looper.getMainLooper())
        // Idling to 1499 ms after posting starts nothing; one more millisecond reaches 1500 and
        // the game starts.
        looper.idleFor(Duration.ofMillis(posted + 1499 - SystemClock.uptimeMillis()))
        assertNull(startedClass(later))
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(AndroidLauncher::class.java.name, startedClass(later))
        assertTrue(later.isFinishing)
    }

    @Test
    fun declineClosesWithoutGameOrConsent() {
        val (activity, dialog) = firstLaunch()
        click(dialog, BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
        assertNull(startedClass(activity))
        assertFalse(PrivacyConsent.isAccepted(activity))
    }

    @Test
    fun readOpensPolicyInDeviceLanguageAndKeepsDialog() {
        val saved = Locale.getDefault()
        try {
            val (activity, dialog) = firstLaunch()
            // Chinese and English get their own language, while French is answered with es.
            for ((tag, lang) in listOf("zh-TW" to "zh", "en-GB" to "en", "fr-FR" to "es")) {
                Locale.setDefault(Locale.forLanguageTag(tag))
                click(dialog, BUTTON_NEUTRAL)
                assertEquals("https://policy.example/privacy/?lang=$lang", shadowOf(activity).nextStartedActivity.dataString)
                assertTrue(dialog.isShowing)
            }
            assertFalse(activity.isFinishing)
        } finally {
            // The default locale is restored even when an assertion fails, so later tests run with
            // the original one.
            Locale.setDefault(saved)
        }
    }
}
