/*
 * Activation outcome: Success carries qty and lid, and Failure carries a LicenseError.
 */
package ru.calvelio.social.data.license

/** Результат активации кода лицензии. */
sealed class ActivationResult {
    data class Success(val qty: Int, val lid: String) : ActivationResult()
    data class Failure(val error: LicenseError) : ActivationResult()
}
