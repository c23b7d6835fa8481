/*
 * Keeps the theme choice under one key in the private "app_ui" SharedPreferences. The write side
 * stores storageKey().
 */
package ru.calvelio.social.data.settings

import android.content.Context

/** Локальные UI-настройки. */
class UiPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("app_ui", Context.MODE_PRIVATE)

    fun themeMode(): ThemeMode {
        // Any missing or unrecognised value, as well as "light", falls back to LIGHT.
        return when (prefs.getString(KEY_THEME, null)) {
            "system" -> ThemeMode.SYSTEM
            "dark" -> ThemeMode.DARK
            else -> ThemeMode.LIGHT
        }
    }

    fun saveThemeMode(mode: ThemeMode) {
        prefs.edit().putString(KEY_THEME, mode.storageKey()).apply()
    }

    private companion object {
        const val KEY_THEME = "theme_mode"
    }
}
