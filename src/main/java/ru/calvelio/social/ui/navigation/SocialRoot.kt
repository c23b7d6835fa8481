/*
 * Decides which top-level screen the app shows and builds the app shell with navigation and
 * license dialogs. SocialRoot reads the seeding state from the container and holds the local
 * profile, checking that profile's worker against the repository before anything else. It then
 * shows loading, an error, the profile setup screen or AppNav, in that order of priority. AppNav
 * hosts the navigation graph starting at "recipients" and lays the license dialogs over it.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import ru.calvelio.social.AppContainer
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.settings.ThemeMode
import ru.calvelio.social.ui.screens.LicenseActivationDialog
import ru.calvelio.social.ui.screens.ProfileSetupScreen

/** Корневой экран: загрузка данных → профиль → навигация по приложению. */
@Composable
fun SocialRoot(container: AppContainer, themeMode: ThemeMode, onThemeModeChange: (ThemeMode) -> Unit) {
    val isSeeded by container.isSeeded.collectAsStateWithLifecycle()
    val seedError by container.seedError.collectAsStateWithLifecycle()
    var profile by remember { mutableStateOf(container.profiles.current()) }
    // Starts true only when a profile is already stored, so the loading screen holds until the
    // worker check below finishes; with no profile there is nothing to check.
    var verifying by remember { mutableStateOf(profile != null) }

    // Проверяем, что сохранённый работник ещё существует; иначе создаём его заново или сбрасываем профиль.
    LaunchedEffect(profile?.workerId) {
        // Keyed on workerId, so saving a recreated worker with a new id restarts this effect and
        // checks that id too.
        val current = profile ?: return@LaunchedEffect
        // Only a missing worker is recreated under the stored name; a failed read keeps the stored
        // profile as it is.
        val remote = runCatching { container.repository.getWorker(current.workerId) }
        // Recreation is reached only when the read succeeds and returns null.
        if (remote.isFailure || remote.getOrNull() != null) {
            verifying = false
            return@LaunchedEffect
        }
        // The new worker's id replaces the stored one; if saving fails, the profile is dropped and
        // the user goes through setup again.
        val recreated = runCatching { container.repository.saveProfile(current.fio) }.getOrNull()
        if (recreated != null) {
            container.profiles.save(LocalProfile(recreated.id, current.fio))
            profile = container.profiles.current()
        } else {
            container.profiles.clear()
            profile = null
        }
        verifying = false
    }

    when {
        // Loading is checked first, so an error set while isSeeded is still false stays hidden
        // behind the spinner until seeding is marked done.
        !isSeeded || verifying -> LoadingScreen()
        // The fallback text covers seedError reading null here even though the branch above it
        // tested non-null.
        seedError != null -> ErrorScreen(seedError ?: "Неизвестная ошибка")
        profile == null -> ProfileSetupScreen(
            repository = container.repository,
            onSaved = { worker ->
                container.profiles.save(LocalProfile(worker.id, worker.fio))
                profile = container.profiles.current()
            },
        )
        else -> AppNav(container, profile!!, themeMode, onThemeModeChange)
    }
}

/**
 * Hosts the app once a profile exists, and warns once on entry when every stored license is
 * unusable.
 */
@Composable
private fun AppNav(container: AppContainer, profile: LocalProfile, themeMode: ThemeMode, onThemeModeChange: (ThemeMode) -> Unit) {
    val controller = rememberNavController()
    val repository = container.repository
    val workerId = profile.workerId

    val pendingLicense by container.pendingLicenseCode.collectAsStateWithLifecycle()
    // Count of stored licenses that are not active; any value above zero shows the warning.
    var invalidLicenses by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        // Runs once when AppNav enters composition; a failed check yields 0, so no warning
        // appears.
        invalidLicenses = runCatching { container.licenses.invalidStoredLicenses() }.getOrDefault(0)
    }

    // Box stacks both dialogs above the NavHost instead of replacing it.
    Box(Modifier.fillMaxSize()) {
    NavHost(
        navController = controller,
        startDestination = "recipients",
        builder = SocialNavGraph(repository, workerId, controller, container, profile, themeMode, onThemeModeChange),
    )

    // Shown while a code is pending; dismissing sets it to null, which removes the dialog on the
    // next recomposition.
    pendingLicense?.let { code ->
        LicenseActivationDialog(
            licenses = container.licenses,
            initialCode = code,
            onDismiss = { container.pendingLicenseCode.value = null },
        )
    }
    // Both the outside tap and the button reset the count to 0, so the warning does not return
    // until AppNav is composed again.
    if (invalidLicenses > 0) {
        AlertDialog(
            onDismissRequest = { invalidLicenses = 0 },
            confirmButton = { TextButton({ invalidLicenses = 0 }) { Text("Понятно") } },
            title = { Text("Лицензия неактивна") },
            text = { Text("В телефоне сохранены лицензии, но все они ещё не активированы или срок уже истёк. Приложение продолжит работать на бесплатном тарифе и предыдущих лимитах, пока не получит активную company-лицензию.") },
        )
    }
    }
}

/**
 * Full-screen centred spinner with a caption, used both while seeding and while the profile is
 * checked.
 */
@Composable
private fun LoadingScreen() {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Text(
            text = "Загрузка данных…",
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Shows a fixed title above the raw error message that SocialRoot passes in.
 */
@Composable
private fun ErrorScreen(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Не удалось загрузить данные",
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = message,
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
