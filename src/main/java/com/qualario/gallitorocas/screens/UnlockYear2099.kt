/*
 * Wraps game.unlockYear2099() as a no-argument function object.
 */
package com.qualario.gallitorocas.screens

import com.qualario.gallitorocas.GallitoDeLasRocasGame

internal class UnlockYear2099(private val game: GallitoDeLasRocasGame) : () -> Unit {
    override fun invoke() = game.unlockYear2099()
}
