/*
 * Imports a demo data set from a JSON file into the app. `read` pulls at most 1 MB from a content
 * Uri and hands the text to `parse`. `parse` deserializes it with Gson, validates it strictly and
 * builds a `DemoPreview` with summary and warning lines. `apply` then writes the DTO to the
 * repositories in a fixed order: settings, service lookup, recipients, visits, report credits.
 * Visits depend on the key-to-id map built while handling recipients. Format errors surface as
 * `IllegalArgumentException` from `require` or `IllegalStateException` from `oops`, each carrying
 * a Russian message.
 */
package ru.calvelio.social.data.demo

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import java.time.LocalDate
import kotlin.math.roundToLong
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.ReportAccessRepository
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.calc.RecipientPaymentRules

object DemoImport {
    /**
     * Target number of report credits; `apply` only tops up to this amount and never removes
     * credits.
     */
    private const val CREDITS = 3
    private const val MAX_BYTES = 1024 * 1024 // лимит на загружаемый JSON

    /** Чтение и валидация файла. Бросает исключение с понятным сообщением при любой ошибке формата. */
    fun read(context: Context, uri: Uri, profileFio: String): DemoPreview {
        val text = context.contentResolver.openInputStream(uri)?.use { input ->
            val buf = ByteArray(MAX_BYTES + 1)
            var read = 0
            while (read < buf.size) {
                val n = input.read(buf, read, buf.size - read)
                // The loop stops at end of stream or when the buffer is full, so the rest of an
                // oversized stream is never read.
                if (n <= 0) break
                read += n
            }
            require(read <= MAX_BYTES) { "Файл слишком большой (максимум 1 МБ)" }
            String(buf, 0, read, Charsets.UTF_8)
        } ?: oops("Не удалось открыть файл")
        return parse(text, profileFio)
    }

    /** Парсинг + строгая валидация. Все ошибки — с формулировкой, что исправить. */
    fun parse(text: String, profileFio: String): DemoPreview {
        // A leading byte order mark would otherwise make Gson reject the text.
        val clean = text.removePrefix("\uFEFF") // BOM от редакторов
        // Both a Gson exception and a null result, such as from empty input, end in the same error
        // message.
        val dto = runCatching { Gson().fromJson(clean, DemoFileDto::class.java) }.getOrNull()
            ?: oops("Файл не похож на demo-social.json")

        require(dto.demo) { "Это не файл демо-данных: нет поля demo = true" }
        require(dto.recipients.isNotEmpty()) { "В файле нет получателей" }
        require(dto.visits.isNotEmpty()) { "В файле нет визитов" }

        // --- получатели ---
        val keys = dto.recipients.map { it.key.trim() }
        keys.forEach { require(it.isNotEmpty()) { "У каждого получателя должен быть key" } }
        // Keys are compared after trimming, so "a" and " a " count as duplicates.
        require(keys.distinct().size == keys.size) { "Ключи получателей должны быть уникальны" }
        dto.recipients.forEach { r ->
            require(r.fio.isNotBlank()) { "У получателя ${r.key} не заполнено ФИО" }
            require(r.pensionRub >= 0) { "Доход не может быть отрицательным" }
        }

        // --- визиты ---
        dto.visits.forEach { v ->
            require(v.recipient in keys) { "Визит ссылается на неизвестного получателя: ${v.recipient}" }
            // Any day up to 31 is accepted here regardless of month; `apply` clamps it to the
            // current date.
            require(v.day in 1..31) { "День визита должен быть от 1 до 31" }
            require(v.services.isNotEmpty()) { "В визите ${v.recipient} нет услуг" }
            v.services.forEach { s ->
                require(s.code.isNotBlank()) { "У услуги не заполнен код" }
                require(s.qty > 0) { "Количество услуги должно быть больше нуля" }
            }
        }

        // --- настройки организации ---
        dto.settings?.pmRub?.let { require(it > 0) { "Прожиточный минимум должен быть больше нуля" } }

        // --- сводка и предупреждения ---
        val pmCents = dto.settings?.pmRub?.let { (it * 100).roundToLong() } ?: 0L
        val paidCount = if (pmCents > 0) {
            dto.recipients.count { r ->
                RecipientPaymentRules.socialCapCents((r.pensionRub * 100).roundToLong(), pmCents) > 0L
            }
        } else 0
        val servicesCount = dto.visits.sumOf { it.services.size }
        val summary = buildList {
            add("Получателей: ${dto.recipients.size} (платных: $paidCount, бесплатных: ${dto.recipients.size - paidCount})")
            add("Визитов: ${dto.visits.size}")
            add("Услуг: $servicesCount")
            dto.settings?.let {
                add("Организация: ${it.territory ?: ""} · ${it.department ?: ""}")
                // `toInt` drops the kopecks, so 15450.5 is shown as 15450.
                add("П/М: ${it.pmRub?.toInt() ?: 0} ₽")
            }
            add("Отчётов будет добавлено: до $CREDITS")
        }
        val warnings = buildList {
            val worker = dto.workerFio?.trim().orEmpty()
            // Names are compared trimmed and case-insensitively; an empty worker name in the file
            // never produces a warning.
            if (worker.isNotEmpty() && !worker.equals(profileFio.trim(), ignoreCase = true)) {
                add("В файле ФИО соцработника «$worker», в профиле — «$profileFio». " +
                    "Для скриншотов поставьте тестовое ФИО в настройках профиля.")
            }
            if (dto.settings?.pmRub == null) {
                add("В файле нет П/М — при импорте останется текущий П/М приложения.")
            }
            add("Данные вымышленные. Не добавляйте в файл реальные персональные данные.")
        }
        return DemoPreview(dto, summary, warnings)
    }

    /**
     * Применение к БД. Идемпотентно: получатель ищется по ФИО только среди прежних [ДЕМО];
     * реальные получатели с таким же именем не трогаем. Совпадения записей по
     * (получатель+дата+услуга+кол-во) при повторном импорте пропускаются.
     */
    suspend fun apply(
        data: DemoFileDto,
        repository: SocialRepository,
        reports: ReportAccessRepository,
        workerId: String,
    ): DemoApplyResult {
        val warnings = mutableListOf<String>()

        // 1) настройки организации/ПМ
        data.settings?.let { s ->
            val pm = s.pmRub?.let { (it * 100).roundToLong() } ?: 0L
            // Settings are written only with a positive PM; territory, department and manager are
            // otherwise ignored.
            if (pm > 0) {
                repository.updateSettings(
                    AppSettingsEntity(
                        1,
                        s.territory ?: "",
                        s.department ?: "",
                        pm,
                        s.managerName ?: "",
                    ),
                )
            }
        }

        // 2) справочник услуг: ищем по коду
        val catalog = repository.getCatalog()
        // Services are looked up first by trimmed code, then by the catalog map's own keys.
        val listed = catalog.services.values.associateBy { it.code.trim() }.toMutableMap()
        val activeByCode = catalog.services

        val today = LocalDate.now()
        var recipientsCreated = 0
        var recipientsReused = 0
        var visitsAdded = 0
        var visitsSkipped = 0
        val keyToId = mutableMapOf<String, String>()

        // The list is mutable so recipients created in this run are found again by later file
        // entries with the same FIO, which then count as reused.
        val existing = repository.getActiveRecipients().toMutableList()
        fun isDemo(r: RecipientEntity) = r.notes.startsWith("[ДЕМО]")

        // 3) получатели
        data.recipients.forEach { r ->
            val fio = r.fio.trim()
            // Only recipients whose notes start with [ДЕМО] can match, compared by trimmed FIO
            // ignoring case; other recipients with the same name are never reused.
            val found = existing.firstOrNull { isDemo(it) && it.fio.equals(fio, ignoreCase = true) }
            val id = if (found != null) {
                recipientsReused++
                found.id
            } else {
                recipientsCreated++
                val notes = if (r.notes.startsWith("[ДЕМО]")) r.notes else "[ДЕМО] ${r.notes}".trim()
                val created = repository.createRecipient(
                    workerId = workerId,
                    fio = fio,
                    address = r.address.trim(),
                    apartment = r.apartment.trim(),
                    phone = r.phone.trim(),
                    pensionCents = (r.pensionRub * 100).roundToLong(),
                    notes = notes,
                )
                existing.add(created)
                created.id
            }
            keyToId[r.key.trim()] = id
            if (r.substitute) {
                // A null or blank reason falls back to "отпуск".
                val reason = r.substituteReason?.trim().orEmpty().ifBlank { "отпуск" }
                repository.setRecipientSubstitute(id, workerId, true, reason)
            }
        }

        // 4) визиты. Дата = текущий месяц; день не позже сегодняшнего.
        data.visits.forEach { v ->
            val recipientId = keyToId[v.recipient] ?: return@forEach
            // Example: on the 10th, day 25 becomes 10, so entries are never dated in the future.
            val day = v.day.coerceAtLeast(1).coerceAtMost(today.dayOfMonth)
            val date = today.withDayOfMonth(day)
            v.services.forEach { s ->
                val code = s.code.trim()
                val service = listed[code] ?: activeByCode[code]
                // An unknown code skips only that service, not the rest of the visit.
                if (service == null) {
                    warnings.add("Услуга не найдена: $code")
                    return@forEach
                }
                val quantity = s.qty
                val serviceId = service.id
                // The check is per service entry (recipient, date, service, quantity), so the
                // added and skipped counters count entries, not visits.
                if (repository.entryExists(recipientId, date, serviceId, quantity)) {
                    visitsSkipped++
                } else {
                    repository.addServiceEntry(recipientId, workerId, date, serviceId, quantity)
                    visitsAdded++
                }
            }
        }

        // 5) отчёты: добираем до CREDITS, если не хватает
        val current = reports.credits()
        // Example: 1 current credit gives 2 to add; 5 current credits give 0.
        val toAdd = (CREDITS - current).coerceAtLeast(0)
        if (toAdd > 0) reports.addCredits(toAdd)

        return DemoApplyResult(
            recipientsCreated = recipientsCreated,
            recipientsReused = recipientsReused,
            entriesAdded = visitsAdded,
            entriesSkipped = visitsSkipped,
            creditsAdded = toAdd,
            warnings = warnings,
        )
    }

    /**
     * The `Nothing` return type lets this call sit on the right of an elvis operator.
     */
    private fun oops(message: String): Nothing = throw IllegalStateException(message)
}
