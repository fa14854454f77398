// The start command's entry: runs the app under Robolectric, its host here, as Android's launcher
// would, and prints what it sees. Run it with the command the README gives.
package com.qualario.gallitorocas.host

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.android.AndroidLauncher
import com.qualario.gallitorocas.android.SplashActivity
import com.qualario.gallitorocas.screens.MenuScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        println("Splash shows: ${shadowOf(dialog).title} - ${shadowOf(dialog).message}")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(splash).nextStartedActivity
        println("Consent accepted; started ${started.component?.className}")

        val launcher = Robolectric.buildActivity(AndroidLauncher::class.java, started).setup().get()
        val driver = GameDriver(launcher)
        val game = driver.game as GallitoDeLasRocasGame
        var frames = 0
        // Gives up after 100 frames, then prints whatever screen is showing.
        while (game.screen !is MenuScreen && frames++ < 100) driver.frame()
        driver.frame()
        println(
            "Game view ${driver.width} x ${driver.height} px, showing " +
                "${game.screen.javaClass.simpleName}, city ${game.selectedCity}, sound ${if (game.soundEnabled) "on" else "off"}",
        )
    }
}
