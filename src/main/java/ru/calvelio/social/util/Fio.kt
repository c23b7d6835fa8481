/*
 * Turns a free-form full name into short forms: it splits the name on runs of whitespace, keeps
 * the first word as the surname, reduces every later word to an initial, and spells the surname in
 * Latin letters. Every public method goes through the same split, so blank input gives an empty
 * string.
 */
package ru.calvelio.social.util

/** ФИО в подписях и именах файлов. */
object Fio {
    /**
     * Only lowercase keys exist. Capitals are looked up lowercased, characters not in the map pass
     * through unchanged, and 'ь' maps to nothing, so it drops out.
     */
    private val translit = mapOf(
        'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d", 'е' to "e", 'ё' to "e",
        'ж' to "zh", 'з' to "z", 'и' to "i", 'й' to "i", 'к' to "k", 'л' to "l", 'м' to "m",
        'н' to "n", 'о' to "o", 'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u",
        'ф' to "f", 'х' to "kh", 'ц' to "ts", 'ч' to "ch", 'ш' to "sh", 'щ' to "shch", 'ъ' to "ie",
        'ы' to "y", 'ь' to "", 'э' to "e", 'ю' to "iu", 'я' to "ia",
    )

    /**
     * Trimming first matters: splitting a blank string gives one empty word, which the filter then
     * removes.
     */
    private fun parts(fio: String): List<String> = fio.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }

    /** «Иванов Иван Иванович» → «Иванов И.И.» */
    fun short(fio: String): String {
        val p = parts(fio)
        if (p.isEmpty()) return ""
        // With a single word the joined initials are empty and only the surname is returned, so
        // "Иванов" stays "Иванов" and "Иванов иван" becomes "Иванов И.".
        return p.drop(1).joinToString("") { "${it.first().uppercaseChar()}." }
            .let { if (it.isEmpty()) p[0] else "${p[0]} $it" }
    }

    /** Фамилия — первое слово ФИО. */
    fun surname(fio: String): String = parts(fio).firstOrNull().orEmpty()

    /** Фамилия латиницей: «Щукина» → «Shchukina». */
    fun surnameLatin(fio: String): String =
        surname(fio).map { c ->
            val lat = translit[c.lowercaseChar()] ?: c.toString()
            // Only the first letter of a multi-letter result is raised, so 'Ж' becomes "Zh"; 'Ь'
            // gives an empty string and stays empty.
            if (c.isUpperCase()) lat.replaceFirstChar { it.uppercaseChar() } else lat
        }.joinToString("")
}
