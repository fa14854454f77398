/*
 * Hosts the libGDX game inside an Android Activity and supplies it with the platform pieces it
 * needs. onCreate resolves every user-visible text into a UiStrings. It then builds the score
 * repository, the ad controller and banner view, and the photo picker. All of these go to
 * GallitoDeLasRocasGame, and the banner is stacked over the game's full-screen render view in a
 * FrameLayout. After setup the Activity only routes events: activity results go to the photo
 * picker, and back presses are offered to the game first.
 */
package com.qualario.gallitorocas.android

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.qualario.gallitorocas.GallitoDeLasRocasGame
import com.qualario.gallitorocas.UiStrings
import com.qualario.gallitorocas.android.ads.AdsFactory
import com.qualario.gallitorocas.android.data.FirebaseScoreRepository
import com.qualario.gallitorocas.android.photo.AndroidPhotoPicker

class AndroidLauncher : AndroidApplication() {

    /**
     * Assigned in onCreate; onBackPressed reads it, so it relies on onCreate having completed
     * first.
     */
    private lateinit var game: GallitoDeLasRocasGame
    /**
     * Kept as a field, not only passed to the game, so that onActivityResult can reach the same
     * instance that the game uses to start a pick.
     */
    private lateinit var photoPicker: AndroidPhotoPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accelerometer and compass are switched off, so the backend does not read those sensors;
        // immersive mode hides the system bars while the game is shown.
        val config = AndroidApplicationConfiguration().apply {
            useAccelerometer = false
            useCompass = false
            useImmersiveMode = true
        }
        // Every text is read here from the Activity's resources, so the game core receives plain
        // strings in the device language and never needs Android resource ids itself.
        val strings = UiStrings(
            credits = getString(R.string.credits),
            creditsTitle = getString(R.string.credits_title),
            soundDesignLabel = getString(R.string.sound_design_label),
            programmerLabel = getString(R.string.programmer_label),
            recordsTitle = getString(R.string.records_title),
            noRecords = getString(R.string.no_records),
            back = getString(R.string.back),
            cityButton = getString(R.string.city_button),
            setNameButton = getString(R.string.set_name_button),
            nameDialogTitle = getString(R.string.name_dialog_title),
            nameDialogHint = getString(R.string.name_dialog_hint),
            anonymousPlayerLabel = getString(R.string.anonymous_player_label),
            cuzcoLabel = getString(R.string.cuzco_label),
            arequipaLabel = getString(R.string.arequipa_label),
            iquitosLabel = getString(R.string.iquitos_label),
            mexicoLabel = getString(R.string.mexico_label),
            countryPeru = getString(R.string.country_peru),
            chichenItzaLabel = getString(R.string.chichen_itza_label),
            countryBrasil = getString(R.string.country_brasil),
            amazonReefLabel = getString(R.string.amazon_reef_label),
            countryEgypt = getString(R.string.country_egypt),
            pyramidsLabel = getString(R.string.pyramids_label),
            countryFrance = getString(R.string.country_france),
            eiffelTowerLabel = getString(R.string.eiffel_tower_label),
            countryItaly = getString(R.string.country_italy),
            colosseumLabel = getString(R.string.colosseum_label),
            countryMauritius = getString(R.string.country_mauritius),
            mauritiusIslandLabel = getString(R.string.mauritius_island_label),
            countryNepal = getString(R.string.country_nepal),
            lumbiniLabel = getString(R.string.lumbini_label),
            countryChina = getString(R.string.country_china),
            greatWallLabel = getString(R.string.great_wall_label),
            rioLabel = getString(R.string.rio_label),
            dinoEraLine1 = getString(R.string.dino_era_line1),
            dinoEraLine2 = getString(R.string.dino_era_line2),
            dragonEraLine1 = getString(R.string.dragon_era_line1),
            dragonEraLine2 = getString(R.string.dragon_era_line2),
            unlockLine1 = getString(R.string.unlock_line1),
            unlockLine2 = getString(R.string.unlock_line2),
            unlockLine3 = getString(R.string.unlock_line3),
            unlockLine4 = getString(R.string.unlock_line4),
            gameTitle = getString(R.string.game_title),
            tapToStartLabel = getString(R.string.tap_to_start_label),
            gameOverTitle = getString(R.string.game_over_title),
            reviveButtonLabel = getString(R.string.revive_button_label),
            retryLabel = getString(R.string.retry_label),
            scoreLabelFormat = getString(R.string.score_label_format),
            bestScoreLabelFormat = getString(R.string.best_score_label_format),
            scoreSuffix = getString(R.string.score_suffix),
            soundCreditTrack = getString(R.string.sound_credit_track),
            soundCreditAuthor = getString(R.string.sound_credit_author),
            programmerName = getString(R.string.programmer_name),
            moonLabel = getString(R.string.moon_label),
            snowLine1 = getString(R.string.snow_line1),
            snowLine2 = getString(R.string.snow_line2),
            pisaTowerLabel = getString(R.string.pisa_tower_label),
            romeLine1 = getString(R.string.rome_line1),
            romeLine2 = getString(R.string.rome_line2),
            pisaLine1 = getString(R.string.pisa_line1),
            pisaLine2 = getString(R.string.pisa_line2),
            usaLabel = getString(R.string.usa_label),
            countryArgentina = getString(R.string.country_argentina),
            obeliskLabel = getString(R.string.obelisk_label),
            creatorLine1 = getString(R.string.creator_line1),
            creatorLine2 = getString(R.string.creator_line2),
            secretUnlockedMessage = getString(R.string.secret_unlocked_message),
            customLine1 = getString(R.string.custom_line1),
            customLine2 = getString(R.string.custom_line2),
            createCharacterButton = getString(R.string.create_character_button),
            createCharacterButtonLine2 = getString(R.string.create_character_button_line2),
            createBackgroundTitle = getString(R.string.create_background_title),
            createChoose = getString(R.string.create_choose),
            createPhotoTitle = getString(R.string.create_photo_title),
            createGallery = getString(R.string.create_gallery),
            createCamera = getString(R.string.create_camera),
            createAdjustHint = getString(R.string.create_adjust_hint),
            createDone = getString(R.string.create_done),
            createPreviewTitle = getString(R.string.create_preview_title),
            createSave = getString(R.string.create_save),
            createAnotherPhoto = getString(R.string.create_another_photo),
            createWingsTitle = getString(R.string.create_wings_title),
            wingsGenericLabel = getString(R.string.wings_generic_label),
            wingsMacawLabel = getString(R.string.wings_macaw_label),
            wingsEagleLabel = getString(R.string.wings_eagle_label),
            wingsCondorLabel = getString(R.string.wings_condor_label),
            wingsFalconLabel = getString(R.string.wings_falcon_label),
            recordsButton = getString(R.string.records_button),
            secretTapsLeftMany = getString(R.string.secret_taps_left_many),
            secretTapsLeftOne = getString(R.string.secret_taps_left_one),
            secretAlreadyUnlocked = getString(R.string.secret_already_unlocked),
            year2099Label = getString(R.string.year2099_label),
            stadiumLabel = getString(R.string.stadium_label),
            easterLine1 = getString(R.string.easter_line1),
            easterLine2 = getString(R.string.easter_line2),
            japanLine1 = getString(R.string.japan_line1),
            japanLine2 = getString(R.string.japan_line2),
            bigbenLine1 = getString(R.string.bigben_line1),
            bigbenLine2 = getString(R.string.bigben_line2),
            jesusMariaLine1 = getString(R.string.jesusmaria_line1),
            jesusMariaLine2 = getString(R.string.jesusmaria_line2)
        )
        // Passed to the game as its score storage; it is created once per onCreate.
        val repository = FirebaseScoreRepository()
        // One factory call yields both halves of the ad setup: the controller that the game drives
        // and the View that is placed on screen further down.
        val (adsController, adView) = AdsFactory.create(this)

        // Built before the game because the game constructor takes it as an argument.
        photoPicker = AndroidPhotoPicker(this)
        game = GallitoDeLasRocasGame(repository, strings, adsController, photoPicker)
        // initializeForView returns the game's View instead of making it the content view itself,
        // which lets the launcher wrap it together with the banner.
        val gameView = initializeForView(game, config)

        // Lift the banner a bit above the bottom edge.
        val bottomOffset = (100 * resources.displayMetrics.density).toInt()
        // A FrameLayout draws its children in insertion order, so the banner added second sits on
        // top of the game view.
        val container = FrameLayout(this).apply {
            // The game view fills the whole container.
            addView(gameView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
            // The banner keeps its own size and is centred horizontally at the bottom, raised by
            // bottomOffset. Because 100 is in dp, a screen with density 2.75 gets a margin of 100
            // * 2.75 = 275 px.
            addView(adView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            ).apply { bottomMargin = bottomOffset })
        }
        // Only the container is set as the content view; the game and banner views reach the
        // screen through it.
        setContentView(container)
    }

    /**
     * Every result is passed to the picker whatever its requestCode, so deciding whether a result
     * belongs to a photo pick is left to the picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoPicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The game gets the first chance to handle back. Only when handleBackPressed returns false
     * does the default Activity behaviour run, which normally finishes the Activity.
     */
    override fun onBackPressed() {
        if (!game.handleBackPressed()) {
            super.onBackPressed()
        }
    }
}
