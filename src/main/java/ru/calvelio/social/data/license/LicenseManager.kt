/*
 * Activates license codes on this device and turns each accepted code into report credits.
 * activate hashes the device code and passes it, with the license ids already stored, to
 * LicenseCode.verify. On success it writes the activation row and raises the credit total in one
 * Room transaction, so neither change is kept without the other. invalidStoredLicenses verifies
 * every stored code again against the device hash and the current time.
 */
package ru.calvelio.social.data.license

import android.content.Context
import androidx.room.withTransaction
import java.security.MessageDigest
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.db.entity.LicenseActivationEntity
import ru.calvelio.social.data.db.entity.ReportCreditEntity
import ru.calvelio.social.data.security.DeviceCode

class LicenseManager(
    private val context: Context,
    private val database: AppDatabase
) {
    private val dao = database.licenseDao()
    private val access = database.reportAccessDao()

    fun deviceCode(): String = DeviceCode.get(context)
    /**
     * SHA-256 of the device code as 64 lowercase hex characters, passed to verification and stored
     * with each activation.
     */
    fun deviceHash(): String = sha256Hex(deviceCode())

    suspend fun activatedLids(): Set<String> = dao.lids().toSet()

    suspend fun activate(rawCode: String): ActivationResult {
        val hash = deviceHash()
        val lids = activatedLids()
        val verified = LicenseCode.verify(rawCode, hash, lids)
        val payload = verified.payload
        // A result marked ok but carrying no payload is still refused, with the error that verify
        // reported.
        if (!verified.ok || payload == null) return ActivationResult.Failure(verified.error)

        // Any failure while storing the activation is reported as already activated.
        return try {
            database.withTransaction {
                dao.insert(
                    LicenseActivationEntity(
                        payload.lid,
                        LicenseCode.normalize(rawCode),
                        payload.qty,
                        hash,
                        System.currentTimeMillis()
                    )
                )
                // A missing credit row counts as 0, so a qty of 5 stores 5 credits, or 8 when 3
                // are already stored.
                val current = access.credits() ?: 0
                access.saveCredit(
                    ReportCreditEntity(
                        credits = current + payload.qty,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
            ActivationResult.Success(payload.qty, payload.lid)
        } catch (_: Throwable) {
            ActivationResult.Failure(LicenseError.ALREADY_ACTIVATED)
        }
    }

    suspend fun invalidStoredLicenses(): Int {
        val hash = deviceHash()
        // In seconds, matching the nowSeconds parameter rather than the milliseconds stored with
        // each row.
        val now = System.currentTimeMillis() / 1000L
        return dao.all().count { entity ->
            !LicenseCode.verify(entity.code, hash, emptySet(), nowSeconds = now).ok
        }
    }

    companion object {
        /**
         * Each byte becomes two hex digits.
         */
        fun sha256Hex(value: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(value.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}
