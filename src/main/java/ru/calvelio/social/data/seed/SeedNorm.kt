/*
 * Norm record as read from seed/norms.json, before it becomes a NormEntity.
 */
package ru.calvelio.social.data.seed

data class SeedNorm(
    val id: String,
    val serviceId: String,
    val periodType: String,
    val qty: Int,
    val validFrom: String,
)
