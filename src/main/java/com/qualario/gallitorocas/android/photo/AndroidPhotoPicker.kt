package com.qualario.gallitorocas.android.photo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.badlogic.gdx.Gdx
import com.qualario.gallitorocas.PhotoPicker
import java.io.File
import java.io.IOException

/**
 * Starts the gallery or the camera from the launcher and hands the chosen image back as a file in
 * the app's own storage. Results come through the activity's onActivityResult.
 */
class AndroidPhotoPicker(private val activity: Activity) : PhotoPicker {

    /** The caller waiting for the current request; null when none is open. */
    private var pending: ((String?) -> Unit)? = null

    /**
     * One fixed file serves both sources, so each request overwrites the previous photo.
     */
    private val photoFile: File get() = File(activity.filesDir, "photos/photo.jpg")

    override fun pickFromGallery(onResult: (String?) -> Unit) {
        start(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY, onResult)
    }

    override fun takePhoto(onResult: (String?) -> Unit) {
        photoFile.parentFile?.mkdirs()
        // A photo left from an earlier request must not pass for the new one.
        photoFile.delete()
        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", photoFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        start(intent, REQUEST_CAMERA, onResult)
    }

    private fun start(intent: Intent, requestCode: Int, onResult: (String?) -> Unit) {
        // A new request replaces any waiting callback, and that callback is then never called.
        pending = onResult
        // startActivityForResult has to run on Android's UI thread.
        activity.runOnUiThread {
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (_: ActivityNotFoundException) {
                // No gallery or camera app: the game gets no photo.
                onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) return
        // A result with no waiting request is dropped.
        val onResult = pending ?: return
        pending = null
        val path = when {
            resultCode != Activity.RESULT_OK -> null
            requestCode == REQUEST_CAMERA -> photoFile.takeIf { it.exists() }?.absolutePath
            else -> data?.data?.let(::copyToPhotoFile)
        }
        // The callback always runs on the game thread, whichever thread delivered the result.
        Gdx.app.postRunnable { onResult(path) }
    }

    private fun copyToPhotoFile(uri: android.net.Uri): String? = try {
        photoFile.parentFile?.mkdirs()
        activity.contentResolver.openInputStream(uri)?.use { input ->
            photoFile.outputStream().use { input.copyTo(it) }
            photoFile.absolutePath
        }
    } catch (_: IOException) {
        null
    }

    private companion object {
        const val REQUEST_GALLERY = 7301
        const val REQUEST_CAMERA = 7302
    }
}
