/*
 * Draws a small rounded chip marking substitute work, optionally naming the person, in
 * secondary-container colours.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Метка подработки, при наличии имени — с именем. */
@Composable
internal fun SubstituteBadge(name: String? = null, modifier: Modifier = Modifier) {
    // A null or blank name gives the bare label. Background comes before padding, so the colour
    // fills the padded area. A single line keeps long names from making the chip taller.
    Text(
        text = if (name.isNullOrBlank()) "Подработка" else "Подработка: $name",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        modifier = modifier
            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        maxLines = 1,
    )
}
