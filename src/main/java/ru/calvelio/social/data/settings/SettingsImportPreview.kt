package ru.calvelio.social.data.settings

import ru.calvelio.social.data.db.entity.AppSettingsEntity

/** Результат разбора файла: что будет применено и что заметно расходится с профилем. */
data class SettingsImportPreview(
    val merged: AppSettingsEntity,
    val lines: List<String>,
    val warnings: List<String>,
)
