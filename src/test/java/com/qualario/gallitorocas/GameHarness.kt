package com.qualario.gallitorocas

import com.google.firebase.firestore.FirebaseFirestore
import com.qualario.gallitorocas.android.AndroidLauncher
import com.qualario.gallitorocas.host.GameDriver
import org.robolectric.Robolectric

/** AndroidLauncher under Robolectric, its game and the frame driver, after the first frames. */
class Launched(val activity: AndroidLauncher) {
    /**
     * Two frames let the first screen be set before a test reads the screen or taps.
     */
    val driver = GameDriver(activity).also { it.frames(2) }
    val game = driver.game as GallitoDeLasRocasGame

    /**
     * A getter, so it follows each screen change rather than keeping the first screen.
     */
    val screen get() = game.screen
}

fun launch(): Launched = Launched(Robolectric.buildActivity(AndroidLauncher::class.java).setup().get())

/** The Firestore stand-in keeps one store per process; each test starts with none. */
fun clearScores() {
    (privateField<MutableMap<*, *>>(FirebaseFirestore.getInstance(), "collections")).clear()
}

/** Reads a private field of the game's own classes, for state that the screen only draws. */
@Suppress("UNCHECKED_CAST")
fun <T> privateField(owner: Any, name: String): T =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
