/*
 * Checks a license payload field by field and returns the first rule that fails as a LicenseError,
 * or NONE when every rule passes.
 */
package ru.calvelio.social.data.license

object LicenseRules {
    fun check(
        payload: LicensePayload,
        deviceHash: String,
        nowSeconds: Long,
        activatedLids: Set<String>
    ): LicenseError {
        if (payload.version != 1) return LicenseError.FORMAT
        if (payload.app != "ru.calvelio.social") return LicenseError.APP
        // Entries are trimmed and compared ignoring case, so a feature of "pdf, reports" passes.
        val hasReports = payload.feature.split(',').any { it.trim().equals("REPORTS", ignoreCase = true) }
        if (!hasReports) return LicenseError.FEATURE
        // A code whose expiresAt equals nowSeconds already counts as expired.
        if (payload.expiresAt <= nowSeconds) return LicenseError.EXPIRED
        if (payload.qty <= 0) return LicenseError.QTY
        if (!payload.device.equals(deviceHash.trim(), ignoreCase = true)) return LicenseError.DEVICE
        if (payload.lid in activatedLids) return LicenseError.ALREADY_ACTIVATED
        return LicenseError.NONE
    }
}
