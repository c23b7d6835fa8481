/*
 * Wraps a back-arrow icon button so it can be called as a composable; clicking it runs the
 * supplied onBack lambda.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import ru.calvelio.social.R

// Back navigation button in the top bar.
internal class BackNavigationButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = backButtonIcon)
    }
}

/**
 * Icon content is defined once at file level and passed to every button this class renders.
 */
private val backButtonIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "Назад")
}
