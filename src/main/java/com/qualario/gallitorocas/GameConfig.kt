/*
 * Holds the game's tuning constants in world units: world size, ground height, pillar geometry and
 * speed, bird widths, hitbox insets, motion limits, star thresholds and screen layout sizes.
 * RockPillar imports the ground, gap, margin, speed, width and world height values to place, move
 * and clip its columns. The one function, starsForScore, turns a score into a star count using the
 * threshold table.
 */
package com.qualario.gallitorocas

object GameConfig {
    // Tamaño lógico del mundo.
    const val WORLD_WIDTH = 320f
    /**
     * RockPillar uses this as its default ceilingY, so the highest gap center is 455 - 34 - 67.5 =
     * 353.5.
     */
    const val WORLD_HEIGHT = 455f

    /**
     * The bottom pillar's hitbox starts here, and its column height is gapBottom minus this value.
     */
    const val GROUND_Y = 15f

    const val BACK_ARROW_WIDTH = 120f
    const val ICON_MARGIN = 14f

    const val PIPE_SPACING = 200f
    /**
     * This is the whole opening, so RockPillar puts gapTop and gapBottom 67.5 above and below the
     * gap center. Its lowest center, 116.5, equals GROUND_Y 15 + PIPE_MARGIN 34 + 67.5.
     */
    const val PIPE_GAP = 135f
    /**
     * RockPillar scales tile and cap textures to this width and multiplies hitbox insets by it.
     */
    const val PIPE_WIDTH = 56f
    // Distancia mínima entre el hueco y el suelo o el techo.
    const val PIPE_MARGIN = 34f
    /**
     * RockPillar.update subtracts this times delta from x, so it is in units per second: crossing
     * the 320-unit world takes about 2.8 s. A pillar counts as off screen once x + 56 + 40 < 0.
     */
    const val PIPE_SPEED = 115f

    const val BIRD_WIDTH = 42f
    // Segundos entre cuadros del aleteo.
    const val BIRD_FLAP_INTERVAL = 0.14f

    const val ARGENTINA_BIRD_WIDTH = 54.6f
    const val BIGBEN_BIRD_WIDTH = 39.899998f
    const val CHINA_BIRD_WIDTH = 54.6f
    const val CREATOR_BIRD_WIDTH = 72.66f
    const val CUSTOM_BIRD_WIDTH = 118.439995f
    const val DINO_BIRD_WIDTH = 85.05f
    const val DODO_WIDTH = 56.7f
    const val DRAGON_WIDTH = 52.5f
    const val EASTER_BIRD_WIDTH = 52.5f
    const val IBIS_WIDTH = 63f
    const val JAPAN_BIRD_WIDTH = 58.8f
    const val JESUSMARIA_BIRD_WIDTH = 54.6f
    const val MOON_BIRD_WIDTH = 58.8f
    const val NEPAL_BIRD_WIDTH = 58.8f
    const val PIRANHA_WIDTH = 63f
    const val PISA_BIRD_WIDTH = 46.2f
    const val QUETZAL_WIDTH = 44.1f
    const val RIO_BIRD_WIDTH = 50.4f
    const val SNOW_BIRD_WIDTH = 48.3f
    const val STADIUM_BIRD_WIDTH = 54.6f
    const val USA_BIRD_WIDTH = 58.8f
    const val YEAR2099_BIRD_WIDTH = 63f

    // Fracción del ancho que se recorta a cada lado de la caja de colisión.
    const val BIGBEN_PIPE_HITBOX_INSET = 0.12f
    const val CREATOR_HITBOX_INSET = 0.22f
    const val JESUSMARIA_PIPE_HITBOX_INSET = 0.15f
    /**
     * In RockPillar an inset of 0.12 removes 0.12 * 56 = 6.72 from each side, leaving a hitbox
     * 42.56 wide.
     */
    const val MAURITIUS_PIPE_HITBOX_INSET = 0.12f
    const val PISA_PIPE_HITBOX_INSET = 0.08f
    const val RIO_PIPE_HITBOX_INSET = 0.12f
    const val SNOW_PIPE_HITBOX_INSET = 0.1f
    const val USA_PIPE_HITBOX_INSET = 0.1f
    const val YEAR2099_HITBOX_INSET = 0.2f

    /**
     * The ground sits at the bottom and y grows upward, so downward values such as gravity and the
     * fall cap are negative, and the flap velocity is positive.
     */
    const val GRAVITY = -700f
    const val FLAP_VELOCITY = 260f
    const val MAX_FALL_SPEED = -420f

    // Rotación del gallo en grados: positivo hacia arriba, negativo hacia el suelo.
    const val ROTATION_SPEED = 480f
    const val MAX_ROTATION_UP = 25f
    const val MAX_ROTATION_DOWN = -90f

    // El umbral i es la puntuación mínima para encender la estrella i+1.
    const val STAR_COUNT = 5
    /**
     * starsForScore counts entries at or below the score, so the table must be ascending with
     * STAR_COUNT entries. For example, a score of 8 passes 0, 3 and 7 for 3 stars, and 18 or more
     * gives 5. A negative score passes none, and coerceIn raises that to 1.
     */
    val STAR_SCORE_THRESHOLDS = intArrayOf(0, 3, 7, 12, 18)

    /**
     * Estrellas encendidas según la puntuación, según los umbrales de
     * [STAR_SCORE_THRESHOLDS], limitadas a [1, STAR_COUNT].
     */
    fun starsForScore(score: Int): Int =
        STAR_SCORE_THRESHOLDS.count { it <= score }.coerceIn(1, STAR_COUNT)
    const val STAR_SIZE = 30f
    const val STAR_SPACING = 6f

    const val SOUND_ICON_WIDTH = 69f

    const val SCORE_FONT_SCALE = 1f

    // Tamaño base en píxeles de la fuente de todos los textos.
    const val FONT_BASE_SIZE = 48

    const val CITY_BUTTON_WIDTH = 88f
    const val CITY_GRID_TOP_MARGIN = 6f
    const val CITY_LABEL_FONT_SCALE = 0.23f
    const val CITY_LABEL_GAP = 6f
    const val CITY_LABEL_LINE_SPACING = 1.45f
    const val CITY_LOCK_ICON_SIZE_FRACTION = 0.34f
    const val CITY_LOCK_ICON_Y_FRACTION = 0.72f
    const val CITY_LOCK_TEXT_FONT_SCALE = 0.2f
    const val CITY_LOCK_TEXT_Y_FRACTION = 0.24f
    const val CITY_PAGE_SIZE = 9
    const val CITY_ROW_SPACING = 14f
    const val CITY_SELECTED_BORDER = 4f
    const val CITY_TAB_FONT_SCALE = 0.26f
    const val CITY_TAB_SIZE = 38f
    const val CITY_TAB_SPACING = 10f
    const val CITY_TAB_TO_GRID_GAP = 8f
    const val CITY_THUMB_SPACING = 6f
    const val CITY_THUMB_WIDTH = 86f

    const val CREATE_BUTTON_WIDTH = 116f
    const val CREATOR_AD_EVERY = 5

    const val CREDITS_SIGN_WIDTH = 112f
    const val CREDITS_TITLE_TO_BODY_GAP = 50f
    const val CREDITS_TOP_MARGIN = 30f

    const val CROP_MAX_ZOOM = 6f
    const val CROP_WINDOW_SIZE = 232f

    const val CUSTOM_CANVAS_H = 228
    /**
     * Unlike the float world sizes, these are integer pixel sizes. A 192 px face placed at 153, 8
     * ends at 345, 200, inside the 497 × 228 canvas.
     */
    const val CUSTOM_CANVAS_W = 497
    const val CUSTOM_FACE_OUTLINE_PX = 4f
    const val CUSTOM_FACE_PX = 192
    const val CUSTOM_HITBOX_FACE_FRACTION = 0.85f
    const val CUSTOM_SLOT_X = 153
    const val CUSTOM_SLOT_Y = 8

    const val GAME_OVER_BACK_ARROW_WIDTH = 80f
    const val GAME_OVER_TEXT_OUTLINE = 1.6f
    const val GAME_OVER_TITLE_FONT_SCALE = 0.75f

    const val MAX_PLAYER_NAME_LENGTH = 15

    /**
     * At 0.18 s per frame, the menu bird flaps at about 5.6 frames per second, compared with about
     * 7.1 for BIRD_FLAP_INTERVAL.
     */
    const val MENU_BIRD_FLAP_INTERVAL = 0.18f
    const val MENU_BIRD_WIDTH = 78f
    const val MENU_BOTTOM_MARGIN = 6f
    const val MENU_BUTTON_FONT_SCALE = 0.32f
    const val MENU_BUTTON_GAP = 6f
    const val MENU_SMALL_FONT_SCALE = 0.31f
    const val MENU_TITLE_FONT_SCALE = 0.78f
    const val MENU_TITLE_OUTLINE = 1.5f

    const val MESSAGE_FONT_SCALE = 0.44f
    const val MESSAGE_LINE_SPACING = 1.7f

    const val NAME_BUTTON_FONT_SCALE = 0.22f
    const val NAME_BUTTON_WIDTH = 110f

    const val PLAY_BUTTON_WIDTH = 110f

    const val RECORDS_BUTTON_WIDTH = 88f
    const val RECORDS_CITY_FONT_SCALE = 0.22f
    const val RECORDS_CITY_LINE_GAP = 1.15f
    const val RECORDS_ENTRY_GAP = 16f
    const val RECORDS_LIMIT = 7
    const val RECORDS_NAME_COL_MAX_WIDTH = 130f
    const val RECORDS_NAME_FONT_SCALE = 0.32f
    const val RECORDS_ROW_MARGIN = 46f
    const val RECORDS_SCORE_COL_MAX_WIDTH = 90f
    const val RECORDS_TITLE_FONT_SCALE = 0.62f
    const val RECORDS_TITLE_TO_LIST_GAP = 26f
    const val RECORDS_TOP_MARGIN = 30f

    const val RETRY_FONT_SCALE = 0.56f

    const val REVIVE_BUTTON_HEIGHT = 52f
    const val REVIVE_BUTTON_WIDTH = 190f
    const val REVIVE_FONT_SCALE = 0.62f
    const val REVIVE_SAFE_GAP = 170f

    const val SECRET_HINT_FADE = 0.35f
    const val SECRET_HINT_SECONDS = 1.3f
    const val SECRET_MESSAGE_SECONDS = 3f
    const val SECRET_TAPS_REQUIRED = 5
    const val SECRET_TAP_WINDOW = 1.5f

    const val SUBSCREEN_BACK_ARROW_WIDTH = 80f
    const val SUBSCREEN_BACK_ARROW_Y = 15f

    const val TITLE_TO_ICONS_GAP = 28f
}
