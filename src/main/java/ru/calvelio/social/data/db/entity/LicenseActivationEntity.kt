package ru.calvelio.social.data.db.entity

/**
 * Every field is required. qty is an Int and activatedAt is a Long.
 */
data class LicenseActivationEntity(
    val lid: String,
    val code: String,
    val qty: Int,
    val deviceHash: String,
    val activatedAt: Long
)
