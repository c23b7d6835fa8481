/*
 * Declares one-shot suspend access to license_activation: a plain insert, all lid values, every
 * row newest first, and deletion of all rows.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import ru.calvelio.social.data.db.entity.LicenseActivationEntity

@Dao
interface LicenseDao {

    /**
     * Uses the default ABORT conflict strategy, so a clashing row makes the insert throw.
     */
    @Insert
    suspend fun insert(item: LicenseActivationEntity)

    @Query("SELECT lid FROM license_activation")
    suspend fun lids(): List<String>

    @Query("SELECT * FROM license_activation ORDER BY activatedAt DESC")
    suspend fun all(): List<LicenseActivationEntity>

    @Query("DELETE FROM license_activation")
    suspend fun clear()
}
