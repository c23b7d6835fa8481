package ru.calvelio.social.data.seed

/**
 * pmCents is required and in cents; managerName may be omitted. Gson builds this class without its
 * constructor, so an omitted managerName is null, and null counts as empty.
 */
data class SeedSettings(
    val territory: String,
    val department: String,
    val pmCents: Long,
    val managerName: String? = ""
)
