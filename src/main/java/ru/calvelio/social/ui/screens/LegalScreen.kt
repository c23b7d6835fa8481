/*
 * Shows the app's privacy policy, read from a bundled asset, along with a button to open a web
 * copy, a button that opens a contact dialog, and the app version. The policy text is read once
 * and kept in remembered state. The local showContacts flag is the only state the screen changes.
 * The contacts button sets it, and the dialog's trailing callback clears it.
 */
package ru.calvelio.social.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ru.calvelio.social.BuildConfig

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var showContacts by remember { mutableStateOf(false) }
    // remember has no keys, so the asset is read once on the first composition and reused on
    // recompositions. Any failure, such as a missing file, becomes a fallback message followed by
    // the exception's text, so the screen still renders.
    val policy = remember {
        runCatching {
            context.assets.open("legal/privacy.txt").bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.fold(onSuccess = { it }, onFailure = { "Не удалось загрузить текст политики.\n\n${it}" })
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text("Мои данные") }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Назад") }
        })
    }) { p ->
        LazyColumn(Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The whole policy is one lazy item inside SelectionContainer, so users can select and
            // copy across the full text.
            item { SelectionContainer { Text(policy, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp)) } }
            item {
                // NEW_TASK lets the activity start from whatever context LocalContext provides. If
                // nothing can handle the link, runCatching drops the exception and the tap does
                // nothing.
                Button(onClick = {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(DeveloperContacts.PRIVACY_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    runCatching { context.startActivity(i) }
                }, modifier = Modifier.fillMaxWidth()) { Text("Открыть в браузере") }
            }
            item { OutlinedButton(onClick = { showContacts = true }, modifier = Modifier.fillMaxWidth()) { Text("Контакты для запроса удаления данных") } }
            item { Text("Версия приложения: ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary) }
        }
    }
    // The dialog is composed after the Scaffold, so it appears on top. It stays in composition
    // only while showContacts is true.
    if (showContacts) ContactDeveloperDialog(BuildConfig.VERSION_NAME) { showContacts = false }
}
