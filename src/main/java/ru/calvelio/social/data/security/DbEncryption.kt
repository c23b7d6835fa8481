package ru.calvelio.social.data.security

import android.content.Context
import java.io.DataInputStream
import java.io.File

/**
 * Шифрование файла базы (SQLCipher): нативная библиотека и выбор ключа, с которым Room
 * открывает social.db.
 */
object DbEncryption {
    // Every unencrypted SQLite file starts with these 16 bytes; an SQLCipher file starts with
    // random salt instead.
    private val SQLITE_HEADER = "SQLite format 3\u0000".toByteArray(Charsets.US_ASCII)

    /**
     * [key] is the SQLCipher passphrase, or null when the file is opened as plain SQLite; then
     * [closeRequired] is true.
     */
    class Prepared(val key: ByteArray?, val closeRequired: Boolean)

    fun loadNativeLibrary() {
        System.loadLibrary("sqlcipher")
    }

    /**
     * A new or already encrypted file is opened with [key]. A file that is still plain SQLite is
     * opened as it is, without a key.
     */
    @Suppress("UNUSED_PARAMETER")
    fun prepare(context: Context, dbFile: File, key: ByteArray): Prepared =
        if (isPlaintext(dbFile)) Prepared(null, closeRequired = true) else Prepared(key, closeRequired = false)

    /** True when the file starts with the plain SQLite header. */
    fun isPlaintext(file: File): Boolean {
        if (!file.isFile || file.length() < SQLITE_HEADER.size) return false
        val head = ByteArray(SQLITE_HEADER.size)
        DataInputStream(file.inputStream()).use { it.readFully(head) }
        return head.contentEquals(SQLITE_HEADER)
    }
}
