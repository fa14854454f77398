/*
 * Builds a one-line display label for each City from UiStrings fields. Most cities join two parts
 * with a single space, while a few use one field as it stands. The exhaustive when means any new
 * City needs a label branch.
 */
package com.qualario.gallitorocas

/** Full city label on a single line, with its label parts joined by a space. */
fun fullCityLabel(city: City, uiStrings: UiStrings): String = when (city) {
    // If countryPeru is "A" and cuzcoLabel is "B", the result is "A B".
    City.CUZCO -> "${uiStrings.countryPeru} ${uiStrings.cuzcoLabel}"
    City.AREQUIPA -> "${uiStrings.countryPeru} ${uiStrings.arequipaLabel}"
    City.IQUITOS -> "${uiStrings.countryPeru} ${uiStrings.iquitosLabel}"
    City.MEXICO -> "${uiStrings.mexicoLabel} ${uiStrings.chichenItzaLabel}"
    // Single-field cities (BRASIL, MAURITIUS, CHINA, MOON, USA, YEAR2099, STADIUM) get no
    // separator.
    City.BRASIL -> uiStrings.amazonReefLabel
    City.EGYPT -> "${uiStrings.countryEgypt} ${uiStrings.pyramidsLabel}"
    City.PARIS -> "${uiStrings.countryFrance} ${uiStrings.eiffelTowerLabel}"
    // Line1 and Line2 pairs are joined with a space, so the result never contains a line break.
    City.ROME -> "${uiStrings.romeLine1} ${uiStrings.romeLine2}"
    City.MAURITIUS -> uiStrings.mauritiusIslandLabel
    City.NEPAL -> "${uiStrings.countryNepal} ${uiStrings.lumbiniLabel}"
    City.CHINA -> uiStrings.greatWallLabel
    City.RIO -> "${uiStrings.countryBrasil} ${uiStrings.rioLabel}"
    City.DINOSAURS -> "${uiStrings.dinoEraLine1} ${uiStrings.dinoEraLine2}"
    City.DRAGONS -> "${uiStrings.dragonEraLine1} ${uiStrings.dragonEraLine2}"
    City.MOON -> uiStrings.moonLabel
    City.SNOW -> "${uiStrings.snowLine1} ${uiStrings.snowLine2}"
    City.PISA -> "${uiStrings.pisaLine1} ${uiStrings.pisaLine2}"
    City.USA -> uiStrings.usaLabel
    City.ARGENTINA -> "${uiStrings.countryArgentina} ${uiStrings.obeliskLabel}"
    City.YEAR2099 -> uiStrings.year2099Label
    City.STADIUM -> uiStrings.stadiumLabel
    City.EASTER -> "${uiStrings.easterLine1} ${uiStrings.easterLine2}"
    City.JAPAN -> "${uiStrings.japanLine1} ${uiStrings.japanLine2}"
    City.JESUSMARIA -> "${uiStrings.jesusMariaLine1} ${uiStrings.jesusMariaLine2}"
    City.BIGBEN -> "${uiStrings.bigbenLine1} ${uiStrings.bigbenLine2}"
    City.CREATOR -> "${uiStrings.creatorLine1} ${uiStrings.creatorLine2}"
    // CUSTOM has its own text rather than its base city's label, unlike cityBackground, which
    // borrows the base city's texture.
    City.CUSTOM -> "${uiStrings.customLine1} ${uiStrings.customLine2}"
}
