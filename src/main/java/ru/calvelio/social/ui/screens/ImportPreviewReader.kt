/*
 * Bundles a file Uri, the current settings and a profile name so that read can later pass all four
 * values unchanged to SettingsImport.read and return its preview.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.settings.SettingsImport
import ru.calvelio.social.data.settings.SettingsImportPreview

class ImportPreviewReader(
    private val context: Context,
    private val uri: Uri,
    private val current: AppSettingsEntity,
    private val profileFio: String,
) {
    fun read(): SettingsImportPreview {
        return SettingsImport.read(context, uri, current, profileFio)
    }
}
