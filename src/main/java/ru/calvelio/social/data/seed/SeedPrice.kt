/*
 * Holds one seed price entry: a service and block paired with an amount in cents and a validFrom
 * string.
 */
package ru.calvelio.social.data.seed

data class SeedPrice(
    val id: String,
    val serviceId: String,
    val block: String,
    val amountCents: Long,
    val validFrom: String
)
