/*
 * Records in private shared preferences which policy version the user accepted, checks that record
 * against the current version, and builds the policy address tagged with a language.
 */
package com.qualario.gallitorocas.android

import android.content.Context
import java.util.Locale

object PrivacyConsent {
    private const val POLICY_VERSION = 1
    private const val PREFS = "privacy_consent"
    private const val KEY_ACCEPTED_VERSION = "accepted_policy_version"
    private const val POLICY_URL = "https://policy.example/privacy/"

    fun isAccepted(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key reads as 0, so a fresh install counts as not accepted. Raising
        // POLICY_VERSION to 2 would make an earlier acceptance stored as 1 no longer count.
        return prefs.getInt(KEY_ACCEPTED_VERSION, 0) >= POLICY_VERSION
    }

    fun accept(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_ACCEPTED_VERSION, POLICY_VERSION)
            .apply()
    }

    /** Localized policy URL following the device language (zh / en, anything else falls back to Spanish). */
    fun policyUrl(): String {
        val lang = when (Locale.getDefault().language) {
            "zh" -> "zh"
            "en" -> "en"
            else -> "es"
        }
        return "$POLICY_URL?lang=$lang"
    }
}
