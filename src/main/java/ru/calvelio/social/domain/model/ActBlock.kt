package ru.calvelio.social.domain.model

/** Блоки акта. */
enum class ActBlock {
    SOCIAL,      // Социальные услуги
    ABOVE_NORM,  // Дополнительные соц. услуги сверх норматива
    ADDITIONAL;  // Дополнительные услуги

    /**
     * Exhaustive when: a new block won't compile until it gets a title.
     */
    fun title() = when (this) {
        SOCIAL -> "Социальные услуги"
        ABOVE_NORM -> "Дополнительные социальные услуги сверх норматива"
        ADDITIONAL -> "Дополнительные услуги"
    }
}
