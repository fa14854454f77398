/*
 * Simulates and draws the player's bird. flap sets an upward velocity. update then adds gravity,
 * limits the fall speed, and eases the tilt toward a target set by velocity. render picks a wing
 * frame from the accumulated animation time. Call reset before play; bob replaces the physics
 * while idle. getBounds returns one shared Rectangle, so read its values before calling it again.
 */
package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import com.qualario.gallitorocas.GameConfig.BIRD_FLAP_INTERVAL
import com.qualario.gallitorocas.GameConfig.BIRD_WIDTH
import com.qualario.gallitorocas.GameConfig.FLAP_VELOCITY
import com.qualario.gallitorocas.GameConfig.GRAVITY
import com.qualario.gallitorocas.GameConfig.MAX_FALL_SPEED
import com.qualario.gallitorocas.GameConfig.MAX_ROTATION_DOWN
import com.qualario.gallitorocas.GameConfig.MAX_ROTATION_UP
import com.qualario.gallitorocas.GameConfig.ROTATION_SPEED

/**
 * The player's bird: flap physics, tilt, flap-frame animation and collision bounds.
 * Without an explicit [hitbox], the bounds are the sprite shrunk by an inset on every side.
 */
class Bird(
    private val frames: List<Texture>,
    val visualWidth: Float = BIRD_WIDTH,
    hitboxInsetFraction: Float = 0.12f,
    private val hitbox: BirdHitbox? = null,
    private val frameDuration: Float = BIRD_FLAP_INTERVAL,
) {

    constructor(frame1: Texture, frame2: Texture, visualWidth: Float = BIRD_WIDTH) : this(listOf(frame1, frame2), visualWidth)

    val width: Float get() = visualWidth

    /**
     * Height keeps the first frame's aspect ratio; e.g. a 100x80 frame drawn 60 wide gives a
     * height of 48.
     */
    val height: Float = frames[0].height * width / frames[0].width

    var x = 0f
    var y = 0f
    var rotation = 0f
        private set

    private var velocityY = 0f
    private var flapAnimTime = 0f
    /**
     * Fixed once from width; e.g. width 60 at 0.12 trims 7.2 from each side.
     */
    private val hitboxInset = width * hitboxInsetFraction
    private val boundsRect = Rectangle()

    fun reset(startX: Float, startY: Float) {
        x = startX
        y = startY
        velocityY = 0f
        rotation = 0f
        flapAnimTime = 0f
    }

    fun flap() {
        velocityY = FLAP_VELOCITY
    }

    /**
     * Unlike reset, this keeps x and the animation time, so the bird stays in place and its wings
     * keep cycling.
     */
    fun revive(newY: Float) {
        y = newY
        velocityY = 0f
        rotation = 0f
    }

    /** Hover idle: sinusoidal bob around baseY with a tilt following the same wave. */
    fun bob(elapsed: Float, baseY: Float) {
        val t = elapsed * 3f
        y = baseY + MathUtils.sin(t) * 10f
        rotation = MathUtils.sin(t) * 6f
        flapAnimTime = elapsed
    }

    fun update(delta: Float) {
        flapAnimTime += delta
        velocityY += GRAVITY * delta
        // Velocity never goes below MAX_FALL_SPEED, which limits how fast the bird falls.
        if (velocityY < MAX_FALL_SPEED) velocityY = MAX_FALL_SPEED
        y += velocityY * delta

        val targetRotation = when {
            // A rising bird tilts fully up. A falling bird tilts by velocity/8; e.g. -400 gives
            // -50 before clamping.
            velocityY > 0 -> MAX_ROTATION_UP
            else -> MathUtils.clamp(velocityY / 8f, MAX_ROTATION_DOWN, MAX_ROTATION_UP)
        }
        // Ease the tilt towards the target instead of snapping to it.
        rotation = MathUtils.lerp(rotation, targetRotation, delta * ROTATION_SPEED / 100f)
        // A large delta can push the lerp factor past 1 and overshoot the target, so the tilt is
        // clamped again.
        rotation = MathUtils.clamp(rotation, MAX_ROTATION_DOWN, MAX_ROTATION_UP)
    }

    fun getBounds(): Rectangle {
        val hitbox = hitbox
        if (hitbox != null) {
            val hitboxWidth = width * hitbox.widthFraction
            val hitboxHeight = height * hitbox.heightFraction
            // x and y are the sprite's center, so the fractions are measured from its bottom-left
            // corner; a fraction of 0.5 lands on the center.
            val centerX = x - width / 2f + width * hitbox.centerXFraction
            val centerY = y - height / 2f + height * hitbox.centerYFraction
            boundsRect.set(centerX - hitboxWidth / 2f, centerY - hitboxHeight / 2f, hitboxWidth, hitboxHeight)
        } else {
            boundsRect.set(x - width / 2f + hitboxInset, y - height / 2f + hitboxInset, width - hitboxInset * 2f, height - hitboxInset * 2f)
        }
        return boundsRect
    }

    fun render(batch: SpriteBatch) {
        // Each frame shows for frameDuration, then the frames cycle by modulo.
        val frame = frames[((flapAnimTime / frameDuration).toInt() % frames.size)]
        // The origin is at half the size, so the rotation pivots around the bird's center.
        batch.draw(frame, x - width / 2f, y - height / 2f, width / 2f, height / 2f,
            width, height, 1f, 1f, rotation, 0, 0, frame.width, frame.height, false, false)
    }
}
