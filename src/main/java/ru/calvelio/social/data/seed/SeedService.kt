package ru.calvelio.social.data.seed

/**
 * The active flag defaults to true unless an entry sets it. Gson builds this class without its
 * constructor, so an entry that omits the flag leaves it null, and null counts as active.
 */
data class SeedService(
    val id: String,
    val code: String,
    val name: String,
    val category: String,
    val block: String,
    val unit: String,
    val inputType: String,
    val sortOrder: Int,
    val active: Boolean? = true
)
