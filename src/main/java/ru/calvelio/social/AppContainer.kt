package ru.calvelio.social

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.license.LicenseManager
import ru.calvelio.social.data.profile.ProfileStore
import ru.calvelio.social.data.repo.ReportAccessRepository
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.data.seed.SeedLoader

/**
 * Ручной DI-контейнер уровня приложения. Создаётся один раз в [SocialApp]
 * и через него пробрасываются зависимости.
 */
class AppContainer(context: Context) {

    // Всё только в applicationContext — избегаем утечек долгоживущих компонентов.
    private val appContext = context.applicationContext

    val database: AppDatabase = AppDatabase.get(appContext)
    val profiles: ProfileStore = ProfileStore(appContext)
    /**
     * The lambda reads the current profile on each call, so the repository follows profile changes
     * without being rebuilt; it yields null when no profile is set.
     */
    val repository: SocialRepository = SocialRepository(database) { profiles.current()?.workerId }
    val reports: ReportAccessRepository = ReportAccessRepository(database)
    val licenses: LicenseManager = LicenseManager(appContext, database)
    /**
     * Null means no activation code is waiting.
     */
    val pendingLicenseCode = MutableStateFlow<String?>(null)

    private val seedLoader = SeedLoader(appContext, database)
    // Внутренний scope самого контейнера: работает весь жизненный цикл процесса,
    // поэтому initial-load не "умирает" вместе с launch блоком внутри Compose.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val isSeeded = MutableStateFlow(false)

    /** Ошибка загрузки стартовых данных, если первый запуск не дошёл до успеха. */
    val seedError = MutableStateFlow<String?>(null)

    init {
        // Заливаем стартовые данные, если база пуста. Запуск в scope контейнера, а не UI.
        scope.launch {
            // A seeding exception is caught here, so the container's scope keeps running and the
            // message lands in seedError.
            runCatching { seedLoader.seedIfEmpty() }
                .onFailure { e ->
                    seedError.value = e.message ?: "Ошибка загрузки данных"
                }
            // This is set even when seeding failed, so anything waiting on it never hangs. Check
            // seedError to tell success from failure.
            isSeeded.value = true
        }
    }

    /** Удаляет базу данных и локальные профили. */
    fun wipeAll() {
        AppDatabase.wipe(appContext)
        profiles.clear()
    }
}
