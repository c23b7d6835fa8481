package ru.calvelio.social.data.db.entity

/**
 * Without an explicit id every instance gets id 1. managerName defaults to an empty string.
 */
data class AppSettingsEntity(
    val id: Int = 1,
    val territory: String,
    val department: String,
    val pmCents: Long,
    val managerName: String = ""
)
