package com.qualario.gallitorocas

enum class City {
    /**
     * Cases are matched by name in cityBackground and fullCityLabel, so a new one needs a branch
     * in both.
     */
    CUZCO, AREQUIPA, IQUITOS, MEXICO, BRASIL, EGYPT, PARIS, ROME, MAURITIUS, NEPAL, CHINA, RIO, DINOSAURS, DRAGONS, MOON, SNOW, PISA, USA, ARGENTINA,
    YEAR2099,
    STADIUM,
    EASTER,
    JAPAN,
    JESUSMARIA,
    BIGBEN,
    CREATOR,
    /** User-made city: its background is the one of the game's customBaseCity. */
    CUSTOM
}
