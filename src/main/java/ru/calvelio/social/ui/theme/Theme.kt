/*
 * Builds one light and one dark Material 3 colour scheme from the palette constants, and provides
 * a composable wrapper that picks one of them by a flag and applies the shared typography to its
 * content. Roles not set here keep the library's default values.
 */
package ru.calvelio.social.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = GreenPrimary,
    onPrimary = Color.White,
    primaryContainer = GreenLight,
    onPrimaryContainer = GreenDark,
    secondary = AmberAccent,
    background = SurfaceLight,
    onBackground = TextDark,
    surface = Color.White,
    onSurface = TextDark,
    error = RedError,
)

private val DarkColors = darkColorScheme(
    primary = GreenPrimaryDark,
    onPrimary = OnGreenDark,
    primaryContainer = GreenContainerDark,
    onPrimaryContainer = GreenLightDark,
    secondary = AmberAccentDark,
    background = SurfaceDark,
    onBackground = TextLight,
    surface = SurfaceElevatedDark,
    onSurface = TextLight,
    error = RedErrorDark,
)

@Composable
fun SocialTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = SocialTypography,
        content = content,
    )
}
