/*
 * Maps the Room table "recipients", with one row per person holding contact, service and money
 * fields.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id is the primary key, and externalId has no uniqueness constraint here. Pension and pm are
 * Long cents. A new row starts active, with deletedAt null.
 */
@Entity(tableName = "recipients")
data class RecipientEntity(
    @PrimaryKey val id: String,
    val externalId: String,
    val fio: String,
    val address: String,
    val apartment: String,
    val phone: String,
    val pensionCents: Long,
    val pmCents: Long,
    val serviceType: String,
    val territory: String,
    val department: String,
    val notes: String,
    val active: Boolean = true,
    val deletedAt: Long? = null
)
