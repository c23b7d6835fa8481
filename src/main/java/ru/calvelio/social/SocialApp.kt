/*
 * At process start, deletes a leftover logs directory and clears two shared-preference files, then
 * builds the single AppContainer that activities read through container.
 */
package ru.calvelio.social

import android.app.Application
import android.content.Context
import java.io.File

class SocialApp : Application() {

    /**
     * Reading this before onCreate finishes throws, since lateinit has no default.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        cleanupLegacyNetworkData()
        container = AppContainer(this)
    }

    /**
     * Удаляет оставшиеся на устройстве логи и настройки crash_logger_prefs и social_session.
     * Ошибки при очистке игнорируются.
     */
    private fun cleanupLegacyNetworkData() {
        // Each cleanup step has its own runCatching, so one failing step does not skip the rest.
        runCatching {
            val logsDir = File(filesDir, "logs")
            if (logsDir.exists()) logsDir.deleteRecursively()
        }
        runCatching {
            getSharedPreferences("crash_logger_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        }
        runCatching {
            getSharedPreferences("social_session", Context.MODE_PRIVATE).edit().clear().commit()
        }
    }
}
