package ru.calvelio.social.ui.xlsx

/** Строка акта. */
internal data class ActLine(
    val name: String,
    val sortOrder: Int,
    val volume: Double,          // объём
    val priceCents: Long,        // цена, коп.
    val times: Int,              // кратность
    val amountCents: Long,       // начислено по строке, коп.
)
