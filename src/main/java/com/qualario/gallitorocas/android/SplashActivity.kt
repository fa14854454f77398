/*
 * Entry screen that holds the system splash and gates the game on privacy consent. If consent is
 * already stored, it posts a delayed Runnable that opens AndroidLauncher. Otherwise it shows a
 * dialog that cannot be cancelled: accept records consent and starts the game at once, while
 * decline finishes the Activity. onDestroy releases both the pending Runnable and the dialog.
 */
package com.qualario.gallitorocas.android

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class SplashActivity : ComponentActivity() {

    private val splashDurationMs = 1500L
    private var privacyDialog: AlertDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one field instance so that onDestroy can remove exactly this callback from the
     * handler.
     */
    private val openGame = Runnable { startGame() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Show the splash screen; once consent is given, keep it briefly before opening the game.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        if (PrivacyConsent.isAccepted(this)) {
            // The game opens after 1500 ms; if the Activity is destroyed before then, onDestroy
            // removes the callback and no launch happens.
            handler.postDelayed(openGame, splashDurationMs)
        } else {
            showPrivacyDialog()
        }
    }

    private fun startGame() {
        startActivity(Intent(this, AndroidLauncher::class.java))
        // Finishing removes the splash from the back stack, so pressing back in the game does not
        // return here.
        finish()
    }

    private fun showPrivacyDialog() {
        val dialog = AlertDialog.Builder(this, R.style.NameDialogTheme)
            .setTitle(R.string.privacy_dialog_title)
            .setMessage(R.string.privacy_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_accept) { _, _ ->
                PrivacyConsent.accept(this)
                startGame()
            }
            .setNegativeButton(R.string.privacy_decline) { _, _ ->
                // Without consent, exit.
                finish()
            }
            .setNeutralButton(R.string.privacy_read, null) // wired below to keep the dialog open
            .create()
        // Together with setCancelable(false), neither the back key nor a touch outside can close
        // the dialog, which leaves its buttons as the only way out.
        dialog.setCanceledOnTouchOutside(false)
        // Dialog buttons dismiss the dialog on click by default. Replacing the neutral button's
        // listener keeps the dialog open, and the button can only be fetched once the dialog has
        // been shown.
        dialog.show()
        // Open the policy without dismissing the consent dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { openPolicy() }
        // Kept so that onDestroy can dismiss a dialog that is still showing.
        privacyDialog = dialog
    }

    private fun openPolicy() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyConsent.policyUrl())))
        } catch (_: ActivityNotFoundException) {
            // No browser available; the consent dialog stays open.
        }
    }

    override fun onDestroy() {
        // Without this, the posted Runnable could still start the game after the splash has been
        // destroyed.
        handler.removeCallbacks(openGame)
        privacyDialog?.dismiss()
        privacyDialog = null
        super.onDestroy()
    }
}
