/*
 * Maps the Room table "norms", where each row holds an integer quantity for a service and period
 * type.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Both dates are stored as strings, and validTo defaults to null when omitted.
 */
@Entity(tableName = "norms")
data class NormEntity(
    @PrimaryKey val id: String,
    val serviceId: String,
    val periodType: String,
    val qty: Int,
    val validFrom: String,
    val validTo: String? = null
)
