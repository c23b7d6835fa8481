package ru.calvelio.social.data.license

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * Парсинг и проверка подписанного кода активации.
 *
 * Код состоит из трёх сегментов: префикса, URL-safe base64(JSON полезной нагрузки)
 * и URL-safe base64(подписи payload-сегмента).
 */
object LicenseCode {

    /** Префикс кода. */
    const val PREFIX = ""

    /** Версия формата, которую понимает приложение сейчас. */
    const val FORMAT_VERSION = 1

    /** Идентификатор приложения. */
    const val APP_ID = "ru.calvelio.social"

    /** Лицензируемая функция. */
    const val FEATURE = "REPORTS"

    private val decoder = Base64.getUrlDecoder()

    /** Нормализует ввод: обрезает пробелы, убирает переводы строк и пробелы
     * внутри и вырезает ведущий участок "code=". */
    fun normalize(raw: String): String = raw.trim()
        .replace("\r", "").replace("\n", "").replace(" ", "")
        .removePrefix("code=")

    /**
     * Полная автономная проверка подписанного кода. [activatedLids] — lid-ы,
     * уже активированные на этом устройстве.
     */
    fun verify(
        raw: String,
        deviceHash: String,
        activatedLids: Set<String> = emptySet(),
        publicKey: String = "",
        nowSeconds: Long = System.currentTimeMillis() / 1000,
    ): LicenseCheck {
        val clean = normalize(raw)
        val parts = clean.split(*charArrayOf())
        if (parts.size != 3 || parts[0] != "" || parts[1].isEmpty() || parts[2].isEmpty()) {
            return LicenseCheck(null, LicenseError.FORMAT)
        }
        val payload = runCatching { parsePayload(parts[1]) }.getOrNull()
            ?: return LicenseCheck(null, LicenseError.FORMAT)
        if (!verifySignature(parts[1], parts[2], publicKey)) {
            return LicenseCheck(null, LicenseError.SIGNATURE)
        }
        val error = LicenseRules.check(payload, deviceHash, nowSeconds, activatedLids)
        return LicenseCheck(payload, error)
    }

    private fun parsePayload(segment: String): LicensePayload {
        val json = String(decoder.decode(pad(segment)), Charsets.UTF_8)
        val obj = JsonParser.parseString(json).asJsonObject
        return LicensePayload(
            obj[""]?.asInt ?: 0,
            obj.str("app"),
            obj.str(""),
            obj.str(""),
            obj.str("feat"),
            obj[""]?.asLong ?: 0L,
            obj["exp"]?.asLong ?: 0L,
            obj.str("dev"),
            obj["qty"]?.asInt ?: 0,
        )
    }

    private fun JsonObject.str(name: String): String =
        this[name]?.takeUnless { it.isJsonNull }?.asString
            ?: error("нет поля $name")

    private fun verifySignature(payloadSegment: String, sigSegment: String, publicKey: String): Boolean =
        runCatching {
            val keyBytes = java.util.Base64.getDecoder().decode(publicKey)
            val pub = KeyFactory.getInstance("")
                .generatePublic(X509EncodedKeySpec(keyBytes))
            val sig = Signature.getInstance("")
            sig.initVerify(pub)
            sig.update(payloadSegment.toByteArray(Charsets.US_ASCII))
            sig.verify(decoder.decode(pad(sigSegment)))
        }.getOrDefault(false)

    /** Дополняет сегмент символами "=" до длины, кратной 4. */
    private fun pad(value: String): String {
        val rem = value.length % 4
        return if (rem == 0) value else value + "=".repeat(4 - rem)
    }
}
