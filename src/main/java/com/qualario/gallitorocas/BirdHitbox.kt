/*
 * Holds a hitbox's size and center as fractions of the bird's sprite.
 */
package com.qualario.gallitorocas

class BirdHitbox(
    val widthFraction: Float,
    val heightFraction: Float,
    val centerXFraction: Float = 0.5f,
    val centerYFraction: Float = 0.5f,
)
