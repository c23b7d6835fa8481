/*
 * Holds three composable lambdas, each drawing one Material icon with a Russian content
 * description, for the preview screen's buttons.
 */
package ru.calvelio.social.ui.xlsx

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared icon contents for the preview screen's back and zoom buttons.
object XlsxPreviewIcons {
    /**
     * Stored once in the object, so every caller reuses the same lambda instance.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "Назад")
    }

    internal val zoomOutIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ZoomOut, "Уменьшить")
    }

    internal val zoomInIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ZoomIn, "Увеличить")
    }
}
