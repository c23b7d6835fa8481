/*
 * Checks a code by deriving a PBKDF2-HMAC-SHA256 key from it with a fixed salt and comparing the
 * key's Base64 form with a stored value. verify and deriveForTest use the same salt, iteration
 * count and key length, so both derive the same bytes for one code.
 */
package ru.calvelio.social.data.security

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Проверка кода по PBKDF2-хэшу.
 */
object CodeHasher
{
	private const val ITERATIONS = 120_000
	private const val KEY_LENGTH_BITS = 256
	private const val SALT_HEX = "72752e63736f6e2e736f6369616c2e646576"
	private const val EXPECTED_HASH = "uP8qJuU1KdhLB537S4D7Vd6NIjivtQHZnt4ec25PP6U="

	fun verify(code: String): Boolean
	{
		// Blank input is rejected before the costly derivation.
		if (code.isBlank()) return false
		val salt = hexToBytes(SALT_HEX)
		// Any exception from the key factory makes verification return false instead of
		// propagating.
		val derived = runCatching {
			PBEKeySpec(code.toCharArray(), salt, ITERATIONS, KEY_LENGTH_BITS)
				.let { spec ->
					SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
				}
		}.getOrNull() ?: return false
		val expected = EXPECTED_HASH.toByteArray(Charsets.UTF_8)
		val actual = toBase64(derived).toByteArray(Charsets.UTF_8)
		// isEqual returns true only when both arrays have the same length and contents.
		return MessageDigest.isEqual(expected, actual)
	}

	private fun toBase64(bytes: ByteArray): String
	= Base64.getEncoder().encodeToString(bytes)

	// Returns the raw derived key, not Base64, and lets key factory exceptions propagate.
	fun deriveForTest(code: String): ByteArray
	= PBEKeySpec(code.toCharArray(), hexToBytes(SALT_HEX), ITERATIONS, KEY_LENGTH_BITS)
		.let { spec -> SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded }

	private fun hexToBytes(hex: String): ByteArray
	{
		// An odd-length string gets a leading zero, so "abc" becomes "0abc" and yields bytes 0x0a
		// and 0xbc.
		val clean = if (hex.length % 2 == 0) hex else "0$hex"
		val bytes = ByteArray(clean.length / 2)
		for (index in bytes.indices)
		{
			val offset = index * 2
			bytes[index] = clean.substring(offset, offset + 2).toInt(16).toByte()
		}
		return bytes
	}
}
