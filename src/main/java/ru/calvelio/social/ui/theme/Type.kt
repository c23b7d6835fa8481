package ru.calvelio.social.ui.theme

import androidx.compose.material3.Typography

/** Шрифты Material 3 по умолчанию. */
val SocialTypography = Typography()
