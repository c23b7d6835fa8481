package ru.calvelio.social.data.seed

/**
 * pmCents is required and in cents; managerName may be omitted.
 */
data class SeedSettings(
    val territory: String,
    val department: String,
    val pmCents: Long,
    val managerName: String = ""
)
