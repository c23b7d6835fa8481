package ru.calvelio.social.data.security

import android.content.Context
import java.security.KeyStore
import java.security.SecureRandom

/**
 * Ключ базы SQLCipher: случайный, хранится в настройках в зашифрованном виде
 * (ключ AES/GCM в Android Keystore), так же как код устройства в [DeviceCode].
 */
object DbKeyStore {
    private const val PREFS = "db_key"
    private const val KEY_SQLCIPHER = "sqlcipher_key"
    private const val ALIAS = "ru.calvelio.social.db_key"

    /** Passphrase for SupportOpenHelperFactory: 32 random bytes as 64 hex chars, made once. */
    fun sqlcipherKey(context: Context): ByteArray {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_SQLCIPHER, null)?.let { DeviceCode.decrypt(it, ALIAS) }
        if (stored != null && stored.length == 64) return stored.toByteArray(Charsets.UTF_8)
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        val value = bytes.joinToString("") { "%02x".format(it) }
        DeviceCode.store(prefs, value, KEY_SQLCIPHER, ALIAS)
        return value.toByteArray(Charsets.UTF_8)
    }

    /** Забывает ключ: база, зашифрованная им, больше не откроется. */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit()
        runCatching { KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry(ALIAS) }
    }
}
