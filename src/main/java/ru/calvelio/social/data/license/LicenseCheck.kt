/*
 * Pairs a nullable payload with an error; ok holds only when the error is NONE.
 */
package ru.calvelio.social.data.license

/** Итог проверки подписанного кода. */
data class LicenseCheck(
    val payload: LicensePayload?,
    val error: LicenseError,
) {
    val ok: Boolean get() = error == LicenseError.NONE
}
