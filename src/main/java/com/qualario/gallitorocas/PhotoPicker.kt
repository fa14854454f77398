package com.qualario.gallitorocas

/**
 * Fuente de imágenes para el gallo personalizado.
 */
interface PhotoPicker {
    /** Elegir una imagen ya existente (galería). */
    fun pickFromGallery(onResult: (String?) -> Unit)

    /** Sacar una foto nueva (cámara). */
    fun takePhoto(onResult: (String?) -> Unit)
}
