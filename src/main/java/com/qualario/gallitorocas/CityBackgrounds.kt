/*
 * Maps each City to one of the game's loaded background textures through an exhaustive when, so
 * adding a City value requires a new branch here. Every city returns a texture stored on the game,
 * except CUSTOM, which resolves by calling this function again.
 */
package com.qualario.gallitorocas

import com.badlogic.gdx.graphics.Texture

/** Background texture for a city. CUSTOM uses the background of the game's custom base city. */
fun cityBackground(game: GallitoDeLasRocasGame, city: City): Texture = when (city) {
    City.CUZCO -> game.backgroundTexture
    City.AREQUIPA -> game.arequipaBackgroundTexture
    City.IQUITOS -> game.iquitosBackgroundTexture
    City.MEXICO -> game.mexicoBackgroundTexture
    City.BRASIL -> game.amazonReefBackgroundTexture
    City.EGYPT -> game.egyptBackgroundTexture
    City.PARIS -> game.parisBackgroundTexture
    City.ROME -> game.romeBackgroundTexture
    City.MAURITIUS -> game.mauritiusBackgroundTexture
    City.NEPAL -> game.nepalBackgroundTexture
    City.CHINA -> game.chinaBackgroundTexture
    City.RIO -> game.rioBackgroundTexture
    City.DINOSAURS -> game.dinoBackgroundTexture
    City.DRAGONS -> game.dragonBackgroundTexture
    City.MOON -> game.lunaBackgroundTexture
    City.SNOW -> game.snowBackgroundTexture
    City.PISA -> game.pisaBackgroundTexture
    City.USA -> game.usaBackgroundTexture
    City.ARGENTINA -> game.argentinaBackgroundTexture
    City.YEAR2099 -> game.year2099BackgroundTexture
    City.STADIUM -> game.stadiumBackgroundTexture
    City.EASTER -> game.easterBackgroundTexture
    City.JAPAN -> game.japanBackgroundTexture
    City.JESUSMARIA -> game.jesusMariaBackgroundTexture
    City.BIGBEN -> game.bigbenBackgroundTexture
    City.CREATOR -> game.creatorBackgroundTexture
    // The recursion ends only when customBaseCity is not CUSTOM; if it were CUSTOM, this would
    // call itself forever.
    City.CUSTOM -> cityBackground(game, game.customBaseCity)
}
