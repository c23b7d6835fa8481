/*
 * Reads a settings JSON file from a content URI and merges its known fields into a copy of the
 * current settings without saving anything. read loads at most 1 MiB of UTF-8 text and passes it
 * to parse. parse decodes the text with Gson and applies each field that is present. It returns
 * the merged entity, readable change lines and warnings. The worker name in the file is only
 * compared with the profile name and is never written.
 */
package ru.calvelio.social.data.settings

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.util.Money
import kotlin.math.roundToLong

/**
 * Чтение social-settings.json.
 * Заполняет настройки отчёта; ФИО никогда не принимает — только предупреждает о расхождении.
 */
object SettingsImport {

    /**
     * Size cap of 1,048,576 bytes.
     */
    private const val MAX_BYTES = 1024 * 1024

    fun read(context: Context, uri: Uri, current: AppSettingsEntity, profileFio: String): SettingsImportPreview {
        val input = context.contentResolver.openInputStream(uri)
            ?: error("Не удалось открыть файл")
        val text = input.use { stream ->
            val buffer = ByteArray(MAX_BYTES + 1)
            var read = 0
            while (read < buffer.size) {
                val count = stream.read(buffer, read, buffer.size - read)
                // A return of -1 means end of stream, and 0 is treated the same way.
                if (count <= 0) break
                read += count
            }
            require(read <= MAX_BYTES) { "Файл слишком большой (максимум 1 МБ)" }
            // The text is decoded only after all bytes are read, so a multibyte character is never
            // split between reads.
            String(buffer, 0, read, Charsets.UTF_8)
        }
        return parse(text, current, profileFio)
    }

    fun parse(text: String, current: AppSettingsEntity, profileFio: String): SettingsImportPreview {
        // A leading byte-order mark is dropped so the text starts at the JSON itself.
        val json = text.removePrefix("\uFEFF")
        // Any exception, or a null result such as Gson gives for empty text, becomes the same
        // error.
        val dto = runCatching { Gson().fromJson(json, SettingsFileDto::class.java) }.getOrNull()
            ?: error("Файл не похож на social-settings.json")

        var merged = current
        val lines = mutableListOf<String>()
        val warnings = mutableListOf<String>()

        // A null value means the field is absent and is left unchanged. A blank value clears the
        // field and is listed as cleared.
        fun apply(label: String, value: String?, update: (AppSettingsEntity, String) -> AppSettingsEntity) {
            if (value == null) return
            val trimmed = value.trim()
            merged = update(merged, trimmed)
            lines += if (trimmed.isEmpty()) "$label: очищено" else "$label: $trimmed"
        }

        apply("Территория", dto.territory) { s, v -> s.copy(territory = v) }
        apply("Отделение", dto.department) { s, v -> s.copy(department = v) }
        apply("Заведующий отделением", dto.managerName) { s, v -> s.copy(managerName = v) }

        // Explicit cents take priority over roubles. For example, 15000.5 roubles becomes 1500050
        // cents.
        val pmCents = dto.pmCents ?: dto.pmRub?.let { (it * 100).roundToLong() }
        if (pmCents != null) {
            require(pmCents >= 0) { "Прожиточный минимум не может быть отрицательным" }
            merged = merged.copy(pmCents = pmCents)
            lines += "Прожиточный минимум: ${Money.format(pmCents)}"
        }

        // A file with none of these fields is rejected, even if it has a worker name.
        require(lines.isNotEmpty()) { "В файле нет известных полей для заполнения" }

        // ФИО сверяем, но никогда не подставляем в профиль.
        val wfio = dto.workerFio?.trim().orEmpty()
        // The comparison ignores case and surrounding spaces. A missing or blank name gives no
        // warning.
        if (wfio.isNotEmpty() && !wfio.equals(profileFio.trim(), ignoreCase = true)) {
            warnings += "В файле ФИО соцработника «$wfio», " +
                "в профиле — «$profileFio». Профиль не изменяется: поправьте его в настройках."
        }

        return SettingsImportPreview(merged, lines, warnings)
    }
}
