/*
 * Copies the database file out to a chosen Uri, or stages an incoming copy in filesDir and later
 * swaps it in over social.db. importFrom only writes the pending file, and applyPendingRestore
 * does the replacement, so a restore needs import first and then apply before the database is
 * opened. exportTo and importFrom return failures as Result, while applyPendingRestore lets copy
 * errors outside the backup step propagate.
 */
package ru.calvelio.social.data.security

import android.content.Context
import android.net.Uri
import java.io.File
import ru.calvelio.social.data.db.AppDatabase

/**
 * Экспорт/импорт файла базы данных. Импортированный файл сохраняется как ожидающее
 * восстановление и подменяет базу в [applyPendingRestore].
 */
object DataTransfer
{
	// Staging file name inside filesDir, and its existence is what hasPendingRestore reports.
	private const val PENDING_FILE = "restore_pending.db"

	/** Выгрузить текущую БД (social.db) в файл по Uri. */
	fun exportTo(context: Context, database: AppDatabase, target: Uri): Result<Unit> = runCatching {
		// Сбрасываем WAL в основной файл, чтобы выгруженная база содержала все данные.
		database.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
		val db = databaseFile(context)
		// A missing file fails with IllegalArgumentException inside the returned Result.
		require(db.exists()) { "База данных не найдена" }
		// A null stream from the resolver becomes an IllegalStateException failure.
		val out = context.contentResolver.openOutputStream(target)
			?: error("Не удалось открыть файл для записи")
		out.use { db.inputStream().use { input -> input.copyTo(it) } }
	}

	/** Сохранить выбранный файл как «ожидающее восстановление» (применяется через [applyPendingRestore]). */
	fun importFrom(context: Context, source: Uri): Result<Unit> = runCatching {
		val pending = pendingFile(context)
		val input = context.contentResolver.openInputStream(source) ?: error("Не удалось прочитать файл")
		// Overwrites any earlier pending file, so only the latest import is kept.
		input.use { pending.outputStream().use { output -> it.copyTo(output) } }
		// Минимальная проверка: это действительно наша база?
		try
		{
			require(pending.length() > 0L) { "Файл пустой" }
			// Files that DbEncryption.isPlaintext reports as plaintext are refused, so only
			// encrypted copies are staged.
			require(!DbEncryption.isPlaintext(pending)) {
				"Файл не зашифрован — выберите резервную копию приложения"
			}
		}
		catch (e: IllegalArgumentException)
		{
			// Отклонённый файл не должен остаться ожидающим восстановлением.
			pending.delete()
			// Rethrowing lets runCatching return the failure with its message.
			throw e
		}
	}

	/** Есть ли файл, ожидающий применения. */
	fun hasPendingRestore(context: Context): Boolean
	= pendingFile(context).exists()

	/**
	 * Применяет отложенное восстановление. Вызывать до открытия БД.
	 * Текущая база предварительно копируется в папку backup/ внутри filesDir.
	 */
	fun applyPendingRestore(context: Context)
	{
		val pending = pendingFile(context)
		// A missing or empty pending file means there is nothing to restore.
		if (!pending.exists() || pending.length() == 0L) return
		val db = databaseFile(context)
		// Резервная копия текущей базы перед подменой.
		runCatching {
			// Backup errors are swallowed by the surrounding runCatching, so a failed copy does
			// not stop the restore.
			if (db.exists())
			{
				val backupDir = File(context.filesDir, "backup").apply { mkdirs() }
				// The timestamped name keeps each pre-restore backup instead of overwriting the
				// previous one.
				val backupCopy = File(backupDir, "social_before_restore_${System.currentTimeMillis()}.db")
				db.copyTo(backupCopy, overwrite = true)
			}
		}
		// Удаляем текущую базу и её WAL/SHM, чтобы не смешивать со старым состоянием.
		File("${db.path}-wal").delete()
		File("${db.path}-shm").delete()
		db.delete()
		// Переносим восстанавливаемый файл на место основной базы.
		if (!pending.renameTo(db))
		{
			// Если rename не удался — копируем побайтно.
			pending.copyTo(db, overwrite = true)
		}
		// Removing the staged file makes the restore run once; after a successful rename it no
		// longer exists and delete does nothing.
		pending.delete()
	}

	// The path Android assigns to social.db, which export and restore share so both act on the
	// same file.
	fun databaseFile(context: Context): File
	= context.getDatabasePath("social.db")

	private fun pendingFile(context: Context): File
	= File(context.filesDir, PENDING_FILE)
}
