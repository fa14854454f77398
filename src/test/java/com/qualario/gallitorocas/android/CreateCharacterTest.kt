/*
 * Walks the character creator from the menu through its steps (background, wings, photo source,
 * crop and preview) and checks how a photo comes in. For a camera shot, the photo is written to
 * the output uri the app put in the capture intent, and the result carries no data. For a gallery
 * pick, the result carries a file uri. Either way, one game frame after the result the creator is
 * at the crop step. The second test saves the character and checks that a new launch still finds
 * it with the chosen city and wing set.
 */
package com.qualario.gallitorocas.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import com.qualario.gallitorocas.City
import com.qualario.gallitorocas.launch
import com.qualario.gallitorocas.privateField
import com.qualario.gallitorocas.screens.CityScreen
import com.qualario.gallitorocas.screens.CreateCharacterScreen
import java.io.File
import java.io.OutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * World positions (screen 320 x 470 world units): menu create (102, 6, 116x41); side arrow right
 * (254, 197, 62x76); choose/done (104, 61, 112x40); gallery (92, 256, 136x49); save (167, 61, 112x40).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Bitmap.compress writes a real PNG
class CreateCharacterTest {
    /**
     * The creator's current step is a private enum, so it is compared by name.
     */
    private fun step(screen: CreateCharacterScreen) = privateField<Enum<*>>(screen, "step").name

    /**
     * Writes a 300 x 240 solid red PNG; use closes the stream, so the image is complete before any
     * result is delivered.
     */
    private fun writePhoto(out: OutputStream) = out.use {
        Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    @Test
    fun cameraPhotoInTheAppsStorageGoesToTheCrop() {
        val app = launch()
        // (160, 26) falls inside the create button, 102..218 x 6..47.
        app.driver.tap(160f, 26f) // create button
        val screen = app.screen as CreateCharacterScreen
        // Two taps on choose accept the first background and the first wings, which brings up the
        // photo source step.
        app.driver.tap(160f, 81f) // choose background
        app.driver.tap(160f, 81f) // choose wings
        // (160, 208) falls inside the camera button, 92..228 x 184..233.
        app.driver.tap(160f, 208f) // camera (92, 184, 136x49)
        val shot = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The camera app writes the photo where the picker's FileProvider uri points.
        val output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The result below has no data intent, so reaching the crop step depends on the photo
        // already being at this uri.
        writePhoto(app.activity.contentResolver.openOutputStream(output)!!)
        shadowOf(app.activity).receiveResult(shot.intent, Activity.RESULT_OK, null)
        // The step is checked only after one frame has run after the result.
        app.driver.frame()
        assertEquals("CROP", step(screen))
    }

    @Test
    fun photoCharacterIsSavedListedAndKeptAfterRelaunch() {
        val app = launch()
        app.driver.tap(160f, 26f) // create button
        val screen = app.screen as CreateCharacterScreen
        // (285, 235) falls inside the right arrow, 254..316 x 197..273, and moves one background
        // forward.
        app.driver.tap(285f, 235f) // next background: AREQUIPA
        app.driver.tap(160f, 81f) // choose
        app.driver.tap(285f, 235f) // next wings: 1
        app.driver.tap(160f, 81f) // choose
        assertEquals("SOURCE", step(screen))

        val shadow = shadowOf(app.activity)
        // (160, 280) falls inside the gallery button, 92..228 x 256..305.
        app.driver.tap(160f, 280f) // gallery
        val cancelled = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, cancelled.intent.action)
        // A cancelled pick leaves the creator on the source step and lets the next tap send a
        // fresh request.
        shadow.receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        app.driver.frame()
        assertEquals("SOURCE", step(screen))

        app.driver.tap(160f, 280f) // a new request after the cancel
        val pick = shadow.nextStartedActivityForResult
        val file = File(app.activity.cacheDir, "face.png").also { writePhoto(it.outputStream()) }
        // The picked image is given as a file uri into the app's cache directory.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.driver.frame()
        assertEquals("CROP", step(screen))
        app.driver.tap(160f, 81f) // done
        assertEquals("PREVIEW", step(screen))
        // (223, 81) falls inside the save button, 167..279 x 61..101; saving switches to the city
        // picker.
        app.driver.tap(223f, 81f) // save

        val cities = app.screen as CityScreen
        assertTrue(app.game.customCharacterExists)
        assertTrue(app.game.isUnlocked(City.CUSTOM))
        // Once saved, the custom character appears in the picker's city list.
        assertTrue(City.CUSTOM in privateField<List<City>>(cities, "cities"))

        // A fresh launch must read back the custom character's base city and wing set.
        val again = launch().game
        assertTrue(again.customCharacterExists)
        assertEquals(City.AREQUIPA, again.customBaseCity)
        assertEquals(1, again.customWingSet)
    }
}
