/*
 * Room table for app settings, whose id defaults to 1, so rows built without an id share one key.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val territory: String,
    val department: String,
    val pmCents: Long,
    val managerName: String = ""
)
