/*
 * Room table of license activations keyed by lid, recording the code, quantity, device hash and
 * activation time.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "license_activation")
data class LicenseActivationEntity(
    @PrimaryKey val lid: String,
    val code: String,
    val qty: Int,
    val deviceHash: String,
    val activatedAt: Long
)
