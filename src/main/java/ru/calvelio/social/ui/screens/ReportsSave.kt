/*
 * Copies a report file into a content URI and returns the byte count; it throws if no output
 * stream opens.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri
import java.io.File

internal suspend fun saveReport(context: Context, uri: Uri, file: File): Long =
    context.contentResolver.openOutputStream(uri)?.use { out ->
        file.inputStream().use { it.copyTo(out) }
    } ?: error("Не удалось открыть файл назначения")
