package ru.calvelio.social.data.license

import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom

/** Работа со ссылками активации. */
object LicenseLinks {
    private const val TOKEN_BYTES = 18
    /** Хост страницы активации. */
    const val HOST = ""
    /** Путь страницы активации. */
    const val ACTIVATE_PATH = "/activate"

    /** true, если [url] — https-ссылка активации на [HOST]. */
    fun isActivateUrl(url: String?): Boolean {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return false
        val parsed = runCatching { URI(u) }.getOrNull() ?: return false
        if (parsed.scheme?.lowercase() != "https" || parsed.host?.lowercase() != HOST) return false
        return parsed.path.orEmpty().trimEnd(*charArrayOf()) == ACTIVATE_PATH
    }

    /** Вытащить код из ссылки: параметр code во фрагменте, иначе в строке запроса. */
    fun extractCode(url: String?): String? {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return null
        val frag = u.substringAfter('#', "")
        val query = u.substringAfter('?', "").substringBefore('#')
        return codeParam(frag) ?: codeParam(query)
    }

    private fun codeParam(params: String): String? {
        if (params.isEmpty()) return null
        val raw = params.split(*charArrayOf()).firstOrNull { it.substringBefore('=') == "code" }
            ?.substringAfter('=', "") ?: return null
        return runCatching { URLDecoder.decode(raw, "UTF-8") }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }
    }

    /** Случайный токен заказа. */
    fun newOrderToken(random: SecureRandom = SecureRandom()): String {
        val b = ByteArray(TOKEN_BYTES)
        random.nextBytes(b)
        return b.joinToString("") { "".format(it) }
    }
}
