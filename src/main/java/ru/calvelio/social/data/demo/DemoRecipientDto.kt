/*
 * Holds one demo recipient's record; since every field has a default, the class can be built
 * without arguments.
 */
package ru.calvelio.social.data.demo

/**
 * Only substituteReason is nullable; the other fields default to empty text, zero or false.
 */
data class DemoRecipientDto(
    val key: String = "",
    val fio: String = "",
    val address: String = "",
    val apartment: String = "",
    val phone: String = "",
    val pensionRub: Double = 0.0,
    val notes: String = "",
    val substitute: Boolean = false,
    val substituteReason: String? = null
)
