package ru.calvelio.social.domain.model

/** Единица измерения услуги. */
enum class ServiceUnit {
    COUNT,          // количество обслуживаний
    SQUARE_METER,   // квадратные метры
    LINEAR_METER,   // погонные метры
    PIECE;          // штуки

    /**
     * Only square and linear meters count as metered; COUNT and PIECE do not.
     */
    val isMetered: Boolean get() = this == SQUARE_METER || this == LINEAR_METER

    fun shortLabel(): String = when (this) {
        COUNT -> "раз"
        SQUARE_METER -> "м²"
        LINEAR_METER -> "п.м."
        PIECE -> "шт."
    }
}
