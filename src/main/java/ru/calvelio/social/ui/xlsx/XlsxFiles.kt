package ru.calvelio.social.ui.xlsx

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

private const val AUTHORITY = "ru.calvelio.social.fileprovider"

/** Каталог готовых отчетов приложения. */
fun outputDir(context: Context): File {
    // Falls back to internal storage when external storage is unavailable.
    val base = context.getExternalFilesDir(null) ?: context.filesDir
    return File(base, "reports").apply { mkdirs() }
}

/** Безопасная часть имени файла из произвольной строки. */
fun safeName(value: String): String =
    value.replace(Regex("[^A-Za-z0-9._-]+"), "_").trim('_').take(100).ifBlank { "file" }

/**
 * getUriForFile throws if the file is outside the paths set up for this authority.
 */
private fun fileUri(context: Context, file: File) =
    FileProvider.getUriForFile(context, AUTHORITY, file)

const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

/** Системное окно отправки: несколько документов уходят пачкой. */
fun shareDocuments(context: Context, files: List<File>) {
    // Files that no longer exist are dropped; nothing opens when none remain.
    val existing = files.filter { it.exists() }
    if (existing.isEmpty()) return
    val uris = existing.map { fileUri(context, it) }
    val intent = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).apply {
            type = XLSX_MIME
            putExtra(Intent.EXTRA_STREAM, uris.first())
            putExtra(Intent.EXTRA_SUBJECT, existing.first().nameWithoutExtension)
        }
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = XLSX_MIME
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            // The subject comes from the first file even when several are sent.
            putExtra(Intent.EXTRA_SUBJECT, existing.first().nameWithoutExtension)
        }
    }
    // The clip is labelled with the first file's name and holds every URI, so the read grant
    // applies to all of them.
    intent.clipData = ClipData.newRawUri(existing.first().name, uris.first())
        .apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, "Отправить файл"))
}
