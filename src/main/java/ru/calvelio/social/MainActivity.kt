/*
 * Picks light or dark from the saved theme mode and the system night flag, styles transparent
 * edge-to-edge system bars to match, and passes license activation deep links into the container's
 * pending-code flow. onCreate reads prefs and styles the bars before setContent. Inside the
 * composition, themeMode is remembered state: SurfaceContent saves a new mode and writes it back,
 * which recomputes darkTheme and reruns the bar effect. onNewIntent sends later links through the
 * same handler as onCreate.
 */
package ru.calvelio.social

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ru.calvelio.social.data.license.LicenseLinks
import ru.calvelio.social.data.settings.ThemeMode
import ru.calvelio.social.data.settings.UiPrefs
import ru.calvelio.social.ui.navigation.SocialRoot
import ru.calvelio.social.ui.theme.SocialTheme

/**
 * Activity приложения на Compose.
 * Отвечает за тему (с учётом выбора в настройках и системной темы)
 * и оборачивание всего в [SocialTheme].
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Тема нужна уже для системных баров, поэтому читаем её до setContent.
        val uiPrefs = UiPrefs(this)
        // isSystemInDarkTheme only works inside a composition, so before setContent the night bit
        // is masked out of the configuration's uiMode directly.
        val systemDark = (resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        applySystemBars(isDark(uiPrefs.themeMode(), systemDark))

        // Код лицензии из диплинка передаём в контейнер.
        val container = (application as SocialApp).container
        handleLicenseLink(intent, container)

        setContent {
            // Системные бары обновляем только при смене dark/light.
            var themeMode by remember { mutableStateOf(uiPrefs.themeMode()) }
            // With SYSTEM mode the value follows the system setting, so a system dark/light switch
            // recomposes and restyles the bars without a saved-mode change.
            val darkTheme = isDark(themeMode, isSystemInDarkTheme())

            // Keyed on the boolean, so switching DARK to SYSTEM while the system is dark leaves it
            // true and the effect does not rerun.
            LaunchedEffect(darkTheme) { applySystemBars(darkTheme) }

            SocialTheme(darkTheme = darkTheme) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    SurfaceContent(container, uiPrefs, themeMode) { themeMode = it }
                }
            }
        }
    }

    /**
     * Диплинк, пришедший в уже запущенную Activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest link rather than the
        // launch one.
        setIntent(intent)
        handleLicenseLink(intent, (application as SocialApp).container)
    }

    private fun handleLicenseLink(intent: Intent?, container: AppContainer) {
        // A missing intent or URI, a non-activate URL or a URL with no extractable code returns
        // without touching the flow; a valid code replaces any earlier pending one.
        val raw = intent?.dataString ?: return
        if (!LicenseLinks.isActivateUrl(raw)) return
        val code = LicenseLinks.extractCode(raw) ?: return
        // Сохраняем код в поток для UI.
        container.pendingLicenseCode.value = code
    }

    fun applySystemBars(dark: Boolean) {
        // Both bars get the same style; the light variant passes transparent for both its light
        // and dark scrim.
        enableEdgeToEdge(
            statusBarStyle = if (dark) SystemBarStyle.dark(Color.TRANSPARENT)
            else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = if (dark) SystemBarStyle.dark(Color.TRANSPARENT)
            else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        )
    }
}

/** Корень приложения: выбранная тема сохраняется в [UiPrefs] и применяется через [onThemeModeChange]. */
@Composable
private fun SurfaceContent(
    container: AppContainer,
    uiPrefs: UiPrefs,
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
) {
    // The new mode is written to prefs before the state update, so the choice survives the
    // activity being recreated.
    SocialRoot(container, themeMode) { mode ->
        uiPrefs.saveThemeMode(mode)
        onThemeModeChange(mode)
    }
}

/**
 * DARK and LIGHT ignore the system flag; only SYSTEM defers, e.g. SYSTEM with systemDark false
 * gives false.
 */
private fun isDark(mode: ThemeMode, systemDark: Boolean): Boolean = when (mode) {
    ThemeMode.DARK -> true
    ThemeMode.LIGHT -> false
    ThemeMode.SYSTEM -> systemDark
}
