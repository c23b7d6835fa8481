/*
 * Maps the Room table "prices", where each row holds an amount for a service and block.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The amount is a Long count of cents, not a fractional value, and validTo defaults to null.
 */
@Entity(tableName = "prices")
data class PriceEntity(
    @PrimaryKey val id: String,
    val serviceId: String,
    val block: String,
    val amountCents: Long,
    val validFrom: String,
    val validTo: String? = null
)
