/*
 * Keeps one random code per installation in SharedPreferences, encrypted with AES/GCM under a key
 * held in the Android Keystore. get reads the stored value and tries decrypt. If that fails, it
 * accepts a bare hex string. Otherwise it makes a new code. store sends each value through
 * encrypt, which gets or creates the key via key. When encryption throws, the value is saved with
 * the PLAIN: prefix, which decrypt strips off. The encrypted form is Base64 of the IV followed by
 * the ciphertext and GCM tag.
 */
package ru.calvelio.social.data.security

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Стабильный код устройства, хранящийся в настройках в зашифрованном виде
 * (ключ AES/GCM в Android Keystore).
 */
object DeviceCode {
    private const val PREFS = "device_identity"
    private const val KEY_CODE = "device_code"
    private const val ALIAS = "ru.calvelio.social.device_code"
    private const val KEYSTORE = "AndroidKeyStore"
    private const val TAG = "DeviceCode"
    private const val IV_BYTES = 12
    private const val GCM_TAG_BITS = 128
    private const val PLAIN_PREFIX = "PLAIN:"

    /**
     * Возвращает стабильный код устройства. Каждая установка получает свой
     * случайный код.
     */
    fun get(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_CODE, null)
        if (stored != null) {
            val decrypted = decrypt(stored)
            // A result shorter than 16 characters is not used. Control falls through to the hex
            // check and then to a new code.
            if (decrypted != null && decrypted.length >= 16) return decrypted
            // Незашифрованный шестнадцатеричный код из 16+ символов
            // принимаем и сохраняем заново в зашифрованном виде.
            if (stored.matches(Regex("^[0-9A-Fa-f]{16,}$"))) {
                // Uppercasing makes an accepted value such as "0a1b…" look like a generated code.
                val value = stored.uppercase()
                store(prefs, value)
                return value
            }
        }
        // 16 random bytes give a 32-character code.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Each byte becomes two uppercase hex digits. A negative byte is printed unsigned, so -1
        // gives "FF" and 10 gives "0A".
        val value = bytes.joinToString("") { "%02X".format(it) }
        store(prefs, value)
        return value
    }

    /** Форматирует для показа получателю: группы по 4 символа через дефис. */
    fun format(code: String): String =
        code.chunked(4).joinToString("-")

    // DbKeyStore keeps the database key the same way, under its own preference key and alias.
    internal fun store(prefs: SharedPreferences, code: String, prefKey: String = KEY_CODE, alias: String = ALIAS) {
        val encrypted = encrypt(code, alias)
        // If encrypt returned null, the code is written with the PLAIN: prefix so that decrypt can
        // still read it back.
        prefs.edit()
            .putString(prefKey, encrypted ?: (PLAIN_PREFIX + code))
            .apply()
    }

    private fun encrypt(value: String, alias: String): String? {
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key(alias))
            // The cipher picks its own 12-byte IV, because the key requires randomized encryption.
            // The IV goes in front so decrypt can split it off.
            val packed = cipher.iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(packed, Base64.NO_WRAP)
        } catch (t: Throwable) {
            Log.e(TAG, "Не удалось зашифровать код устройства", t)
            null
        }
    }

    internal fun decrypt(value: String, alias: String = ALIAS): String? {
        if (value.startsWith(PLAIN_PREFIX)) return value.removePrefix(PLAIN_PREFIX)
        return try {
            val packed = Base64.decode(value, Base64.NO_WRAP)
            // A blob of 12 bytes or fewer holds no ciphertext.
            if (packed.size <= IV_BYTES) return null
            val iv = packed.copyOfRange(0, IV_BYTES)
            val data = packed.copyOfRange(IV_BYTES, packed.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // A wrong key, an altered blob or a tag mismatch throws, and the catch below turns
            // that into null.
            cipher.init(Cipher.DECRYPT_MODE, key(alias), GCMParameterSpec(GCM_TAG_BITS, iv))
            String(cipher.doFinal(data), Charsets.UTF_8)
        } catch (t: Throwable) {
            null
        }
    }

    private fun key(alias: String): SecretKey {
        val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        // An existing entry under this alias is reused, so values stored earlier stay readable.
        val existing = (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.secretKey
        if (existing != null) return existing

        val generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, KEYSTORE,
        )
        val spec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setRandomizedEncryptionRequired(true)
            .build()
        generator.init(spec)
        return generator.generateKey()
    }
}
