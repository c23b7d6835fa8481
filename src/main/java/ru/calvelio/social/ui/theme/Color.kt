/*
 * Defines the fixed ARGB colour constants for the light and dark palettes, which Theme.kt maps
 * onto Material 3 colour-scheme roles.
 */
package ru.calvelio.social.ui.theme

import androidx.compose.ui.graphics.Color

// Светлая тема.
val GreenPrimary = Color(0xFF2E7D32)      // насыщенный зелёный
val GreenDark = Color(0xFF1B5E20)
val GreenLight = Color(0xFFA5D6A7)
val AmberAccent = Color(0xFFF9A825)
val SurfaceLight = Color(0xFFF7F8F5)
val TextDark = Color(0xFF1F2A1F)
val RedError = Color(0xFFB3261E)

// Тёмная тема.
val GreenPrimaryDark = Color(0xFF81C784)
val GreenContainerDark = Color(0xFF1F3A22)
/**
 * Reuses the light-theme value, so the dark scheme's primary-container text matches the light
 * scheme's container fill.
 */
val GreenLightDark = GreenLight
val OnGreenDark = Color(0xFF0B200D)
val AmberAccentDark = Color(0xFFFFD54F)
val SurfaceDark = Color(0xFF101510)
val SurfaceElevatedDark = Color(0xFF1A201A)
val TextLight = Color(0xFFE3EAE3)
val RedErrorDark = Color(0xFFFFB4AB)
