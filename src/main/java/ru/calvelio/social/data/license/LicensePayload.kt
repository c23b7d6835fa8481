/*
 * Carries a license's fields; LicenseRules.check reads all but kid and issuedAt.
 */
package ru.calvelio.social.data.license

data class LicensePayload(
    val version: Int,
    val app: String,
    val kid: String,
    val lid: String,
    val feature: String,
    val issuedAt: Long,
    val expiresAt: Long,
    val device: String,
    val qty: Int
)
