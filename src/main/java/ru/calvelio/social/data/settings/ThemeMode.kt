/*
 * Defines three theme choices, each with a Russian display title and a lowercase key that is
 * stored in preferences.
 */
package ru.calvelio.social.data.settings

enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK,
    ;

    fun title(): String = when (this) {
        SYSTEM -> "Как в системе"
        LIGHT -> "Светлая"
        DARK -> "Тёмная"
    }

    internal fun storageKey(): String = when (this) {
        SYSTEM -> "system"
        LIGHT -> "light"
        DARK -> "dark"
    }
}
