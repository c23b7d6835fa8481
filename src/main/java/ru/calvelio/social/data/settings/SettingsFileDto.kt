/*
 * Holds settings read from a file; every field is nullable and defaults to null, so any omitted
 * entry stays null.
 */
package ru.calvelio.social.data.settings

data class SettingsFileDto(
    val territory: String? = null,
    val department: String? = null,
    val managerName: String? = null,
    // В копейках
    val pmCents: Long? = null,
    // В рублях
    val pmRub: Double? = null,
    val workerFio: String? = null
)
