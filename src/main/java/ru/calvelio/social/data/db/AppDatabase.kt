/*
 * Builds and hands out the app's single Room database, which the SQLCipher library encrypts when a
 * key is prepared, and clears all local data on request. The get method creates the instance once
 * through build, which runs in a fixed order: back up the file if the app was downgraded, load the
 * native library, apply any pending restore, prepare the key, then open Room with the migration
 * chain. The migrations take any stored schema from version 1 up to 12 one step at a time. The
 * wipe method closes and drops the shared instance, then deletes the files, the key and the
 * preferences.
 */
package ru.calvelio.social.data.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import java.security.SecureRandom
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import ru.calvelio.social.BuildConfig
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.AuditDao
import ru.calvelio.social.data.db.dao.DepartmentDao
import ru.calvelio.social.data.db.dao.DistrictDao
import ru.calvelio.social.data.db.dao.LicenseDao
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.ReportAccessDao
import ru.calvelio.social.data.db.dao.ServiceDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.VisitDao
import ru.calvelio.social.data.db.dao.WorkerDao
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.AssignmentEntity
import ru.calvelio.social.data.db.entity.AuditLogEntity
import ru.calvelio.social.data.db.entity.DepartmentEntity
import ru.calvelio.social.data.db.entity.DistrictEntity
import ru.calvelio.social.data.db.entity.LicenseActivationEntity
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.db.entity.ReportCreditEntity
import ru.calvelio.social.data.db.entity.ReportPeriodEntity
import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.data.db.entity.ServiceEntryEntity
import ru.calvelio.social.data.db.entity.VisitEntity
import ru.calvelio.social.data.db.entity.WorkerEntity
import ru.calvelio.social.data.security.DataTransfer
import ru.calvelio.social.data.security.DbEncryption
import ru.calvelio.social.data.security.DbKeyStore

/**
 * The version here must match the end of the last migration (12); Room compares it with the
 * version stored in the file to decide which migrations to run. With exportSchema off, no schema
 * JSON is written at build time.
 */
@Database(
    entities = [
        RecipientEntity::class, AssignmentEntity::class, ServiceEntryEntity::class, VisitEntity::class,
        WorkerEntity::class, ServiceEntity::class, PriceEntity::class, NormEntity::class,
        AppSettingsEntity::class, LicenseActivationEntity::class,
        AuditLogEntity::class, DistrictEntity::class, DepartmentEntity::class,
        ReportCreditEntity::class, ReportPeriodEntity::class,
    ],
    version = 12,
    exportSchema = false
)
/**
 * Room generates the implementation of this class and of each DAO getter; callers reach the DAOs
 * only through the instance returned by get.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun recipientDao(): RecipientDao
    abstract fun assignmentDao(): AssignmentDao
    abstract fun serviceEntryDao(): ServiceEntryDao
    abstract fun visitDao(): VisitDao
    abstract fun workerDao(): WorkerDao
    abstract fun serviceDao(): ServiceDao
    abstract fun settingsDao(): SettingsDao
    abstract fun licenseDao(): LicenseDao
    abstract fun reportAccessDao(): ReportAccessDao
    abstract fun auditDao(): AuditDao
    abstract fun districtDao(): DistrictDao
    abstract fun departmentDao(): DepartmentDao

    companion object {
        /**
         * The same file name is used by build, backupBeforeDowngrade and wipe, so all three act on
         * the one database file and its -wal and -shm companions.
         */
        private const val DB_NAME = "social.db"
        private const val TAG = "AppDatabase"

        /**
         * A separate preferences file remembers the last app version code that ran, so a downgrade
         * can be detected before Room opens the database.
         */
        private const val RUN_PREFS = "app_run"
        private const val KEY_LAST_VERSION = "last_version_code"

        /**
         * The field is volatile so that a thread reading it outside the lock sees a fully built
         * instance set by another thread.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the fast path returns the cached instance without locking, and
         * the second null check inside synchronized stops two threads from both calling build. The
         * application context is passed so the singleton holds no Activity.
         */
        fun get(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * Adds ten text columns to app_settings. NOT NULL needs a default for existing rows, so
         * each one gets an empty string. Most of these columns are dropped again by
         * MIGRATION_10_11.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                listOf(
                    "organizationFullName", "organizationAddress", "inn",
                    "kpp", "okpo", "oktmo", "directorName", "managerName",
                    "socialContract", "additionalContract"
                ).forEach { col ->
                    db.execSQL("ALTER TABLE app_settings ADD COLUMN $col TEXT NOT NULL DEFAULT ''")
                }
            }
        }

        /**
         * Gives every recipient a unique six-digit externalId. The first row with a given valid
         * value keeps it; rows with a missing, malformed or repeated value are collected and get a
         * fresh random number later.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val cur = db.query("SELECT id, externalId FROM recipients")
                val usedIds = mutableSetOf<String>()
                val pendingNew = mutableListOf<String>()

                while (cur.moveToNext()) {
                    val id = cur.getString(0)
                    // A null externalId is read as empty, so it fails the length check and the row
                    // is reassigned.
                    val ext = cur.getString(1) ?: ""
                    val validExt = ext.length == 6 && ext.all { it.isDigit() }
                    // usedIds.add returns false for a repeat, so if two rows hold "123456", the
                    // first one read keeps it and the second one is queued for a new value.
                    if (validExt && usedIds.add(ext)) {
                        continue
                    } else {
                        pendingNew.add(id)
                    }
                }
                // The cursor is closed before any UPDATE runs, so the writes do not happen while
                // the query is still being read.
                cur.close()

                val rnd = SecureRandom()
                for (id in pendingNew) {
                    var newExt: String
                    do {
                        // nextInt(900000) yields 0 to 899999, so the value runs from 100000 to
                        // 999999 and always has six digits. For example, 23456 gives "123456". The
                        // loop draws again when the value is already taken, so it cannot collide
                        // with kept or newly issued ids.
                        newExt = (100000 + rnd.nextInt(900000)).toString()
                    } while (!usedIds.add(newExt))
                    db.execSQL("UPDATE recipients SET externalId = ? WHERE id = ?", arrayOf(newExt, id))
                }
            }
        }

        /** v3 -> v4: пользователи и таблицы синхронизации */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // Creates the users table and the two sync tables. A later migration drops each of
            // these tables, so they exist only in databases stored at versions 4 through 7.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS users (
                        id TEXT NOT NULL PRIMARY KEY,
                        workerId TEXT,
                        login TEXT NOT NULL,
                        passwordHash TEXT NOT NULL,
                        role TEXT NOT NULL,
                        active INTEGER NOT NULL,
                        mustChangePassword INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        lastLoginAt INTEGER,
                        deletedAt INTEGER
                    )
                """.trimIndent())
                // The unique index means that inserting a second user with the same login fails.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_users_login ON users(login)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_users_workerId ON users(workerId)")

                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS sync_outbox (
                        id TEXT NOT NULL PRIMARY KEY,
                        entityType TEXT NOT NULL,
                        entityId TEXT NOT NULL,
                        payload TEXT NOT NULL,
                        deleted INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        attempts INTEGER NOT NULL,
                        lastError TEXT
                    )
                """.trimIndent())
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_sync_outbox_entityType_entityId ON sync_outbox(entityType, entityId)")

                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS sync_state (
                        id INTEGER NOT NULL PRIMARY KEY,
                        deviceId TEXT NOT NULL,
                        lastSeq INTEGER NOT NULL,
                        lastSyncAt INTEGER,
                        lastError TEXT
                    )
                """.trimIndent())
            }
        }

        /** v4 -> v5: территории (районы), отделы; + отдел, должность и телефон у воркера, + отдел/район на назначении */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // Adds the district and department tables. ALTER TABLE ADD COLUMN with no default
            // leaves the new workers and assignments columns NULL for existing rows, which is why
            // they are nullable.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS districts (
                        id TEXT NOT NULL PRIMARY KEY,
                        name TEXT NOT NULL,
                        active INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                """.trimIndent())
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS departments (
                        id TEXT NOT NULL PRIMARY KEY,
                        districtId TEXT NOT NULL,
                        name TEXT NOT NULL,
                        active INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                """.trimIndent())
                db.execSQL("CREATE INDEX IF NOT EXISTS index_departments_districtId ON departments(districtId)")
                db.execSQL("ALTER TABLE workers ADD COLUMN departmentId TEXT")
                db.execSQL("ALTER TABLE workers ADD COLUMN position TEXT")
                db.execSQL("ALTER TABLE workers ADD COLUMN phone TEXT")
                db.execSQL("ALTER TABLE assignments ADD COLUMN departmentId TEXT")
                db.execSQL("ALTER TABLE assignments ADD COLUMN districtId TEXT")
            }
        }

        /** v5 -> v6: + район/отдел у пользователей; admin отвязывается от своей рабочей записи. */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            // The workers UPDATE must run before workerId is cleared, because its subquery finds
            // the worker through users.workerId; in the other order it would match nothing. A
            // worker is deactivated only if it is linked to the admin login and its fio starts
            // with "admin", matched without regard to case.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE users ADD COLUMN districtId TEXT")
                db.execSQL("ALTER TABLE users ADD COLUMN departmentId TEXT")
                db.execSQL("""
                    UPDATE workers SET active = 0
                    WHERE id IN (SELECT workerId FROM users WHERE LOWER(login) = 'admin' AND workerId IS NOT NULL)
                      AND LOWER(fio) LIKE 'admin%'
                """.trimIndent())
                db.execSQL("UPDATE users SET workerId = NULL WHERE LOWER(login) = 'admin'")
            }
        }

        /** v6 -> v7: удаляем таблицы синхронизации. */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            // Both tables are dropped with IF EXISTS, so a database where either table is already
            // absent still migrates.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS sync_outbox")
                db.execSQL("DROP TABLE IF EXISTS sync_state")
            }
        }

        /** v7 -> v8: удаляем таблицу пользователей. */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS users")
            }
        }

        /** v8 -> v9: кредит отчётов + сохранённые периоды отчётов. */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            // Room checks the tables against the entity definitions after migrating, so these
            // column names, types, nullability and primary keys must match ReportCreditEntity and
            // ReportPeriodEntity exactly, or opening the database throws.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS report_credit (id INTEGER NOT NULL, credits INTEGER NOT NULL, updatedAt INTEGER NOT NULL, PRIMARY KEY(id))")
                db.execSQL("CREATE TABLE IF NOT EXISTS report_period (periodKey TEXT NOT NULL, startDate TEXT NOT NULL, endDate TEXT NOT NULL, firstGeneratedAt INTEGER NOT NULL, lastGeneratedAt TEXT NOT NULL, editUntil TEXT NOT NULL, version INTEGER NOT NULL, status TEXT NOT NULL, source TEXT NOT NULL, PRIMARY KEY(periodKey))")
            }
        }

        /** v9 -> v10: прайс/нормы с датой начала 01.01.2025 переводим на 01.10.2026. */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            // validFrom is compared as text by exact equality. Only rows holding exactly the old
            // start value are moved; prices and norms with any other start date are left
            // unchanged.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("UPDATE prices SET validFrom = '2026-10-01' WHERE validFrom = '2025-01-01'")
                db.execSQL("UPDATE norms SET validFrom = '2026-10-01' WHERE validFrom = '2025-01-01'")
            }
        }

        /** v10 -> v11: удаляем acts, receipts и worker_reports;
         *  в app_settings оставляем только id, territory, department, pmCents и managerName. */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            // app_settings is narrowed by rebuilding it: create the new table, copy the five kept
            // columns, drop the old table, rename the new one. The DROP must come after the
            // INSERT, or the data would be lost. managerName keeps its empty-string default for
            // later inserts.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS acts")
                db.execSQL("DROP TABLE IF EXISTS receipts")
                db.execSQL("DROP TABLE IF EXISTS worker_reports")
                db.execSQL("CREATE TABLE IF NOT EXISTS app_settings_new (id INTEGER NOT NULL, territory TEXT NOT NULL, department TEXT NOT NULL, pmCents INTEGER NOT NULL, managerName TEXT NOT NULL DEFAULT '', PRIMARY KEY(id))")
                db.execSQL("INSERT INTO app_settings_new (id, territory, department, pmCents, managerName) SELECT id, territory, department, pmCents, managerName FROM app_settings")
                db.execSQL("DROP TABLE app_settings")
                db.execSQL("ALTER TABLE app_settings_new RENAME TO app_settings")
            }
        }

        /** v11 -> v12: таблица активаций лицензий. */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            // Activations are keyed by lid, so a second activation with the same lid conflicts
            // with the first.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS license_activation (lid TEXT NOT NULL, code TEXT NOT NULL, qty INTEGER NOT NULL, deviceHash TEXT NOT NULL, activatedAt INTEGER NOT NULL, PRIMARY KEY(lid))")
            }
        }

        private fun build(context: Context): AppDatabase {
            // Runs before any other step, so the copy is of the file exactly as the newer build
            // left it, before this build changes it.
            backupBeforeDowngrade(context)
            // Сначала грузим нативную библиотеку sqlcipher, затем применяем отложенное восстановление и готовим ключ.
            DbEncryption.loadNativeLibrary()
            DataTransfer.applyPendingRestore(context)
            // getDatabasePath only resolves a path; the parent directory may not exist on a fresh
            // install, so it is created before prepare receives the file.
            val dbFile = context.getDatabasePath(DB_NAME)
            dbFile.parentFile?.mkdirs()
            val prepared = try {
                DbEncryption.prepare(context, dbFile, DbKeyStore.sqlcipherKey(context))
            } catch (t: Throwable) {
                Log.e(TAG, "Не удалось подготовить ключ базы", t)
                // A failed key preparation is logged and stops the build: opening the file without
                // its key would store the data in plain text or fail on an encrypted file.
                throw t
            }
            // Room applies the registered steps in order from the stored version. A file at
            // version 9, for example, runs 9→10, 10→11 and 11→12. On an upgrade with no matching
            // path, Room throws rather than wiping the data.
            val builder = Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12)
                .fallbackToDestructiveMigrationOnDowngrade(true)
            // When prepare returns no key, no factory is set and Room opens the file with its
            // default, unencrypted helper.
            prepared.key?.let { builder.openHelperFactory(SupportOpenHelperFactory(it)) }
            return builder.build()
        }

        /** При обнаружении отката версии копируем текущую базу в backup/. */
        private fun backupBeforeDowngrade(context: Context) {
            val prefs = context.getSharedPreferences(RUN_PREFS, Context.MODE_PRIVATE)
            // A missing entry reads as 0.
            val last = prefs.getInt(KEY_LAST_VERSION, 0)
            // The stored value is the app's own build number, BuildConfig.VERSION_CODE. A larger
            // stored value means a newer build ran on this device before. A value of 0, from a first
            // run or cleared prefs, skips the backup.
            if (last > BuildConfig.VERSION_CODE) {
                val src = context.getDatabasePath(DB_NAME)
                if (src.exists()) {
                    try {
                        val dir = File(context.filesDir, "backup").apply { mkdirs() }
                        // The timestamp in the name keeps one copy per downgrade, so earlier
                        // backups are not overwritten.
                        val dst = File(dir, "social_before_downgrade_${System.currentTimeMillis()}.db")
                        src.copyTo(dst, overwrite = true)
                        // In WAL mode recent writes may sit in the -wal file that has not yet been
                        // merged into the main file. Copying the sidecars next to the copy keeps
                        // those writes.
                        listOf("-wal", "-shm").forEach { ext ->
                            val s = File(src.path + ext)
                            if (s.exists()) s.copyTo(File(dst.path + ext), overwrite = true)
                        }
                        Log.w(TAG, "Откат версии $last -> ${BuildConfig.VERSION_CODE}, копия: ${dst.name}")
                    } catch (t: Throwable) {
                        Log.e(TAG, "Не удалось сохранить копию перед откатом", t)
                    }
                }
            }
            // The stored value always follows the running build, so each downgrade is backed up
            // once. For example, with 40 stored and 38 running, the file is copied and 38 is
            // stored; on the next launch 38 equals 38 and nothing happens.
            if (last != BuildConfig.VERSION_CODE) {
                prefs.edit().putInt(KEY_LAST_VERSION, BuildConfig.VERSION_CODE).apply()
            }
        }

        /** Полное удаление БД и локального состояния приложения. */
        fun wipe(context: Context) {
            // The instance is closed and cleared first, so no open connection keeps using the
            // files, and the next get builds a fresh database.
            runCatching { INSTANCE?.close() }
            INSTANCE = null
            val dbFile = context.getDatabasePath(DB_NAME)
            // The .enc file sits next to the database and is deleted with it. Each delete is
            // wrapped on its own, so one failure does not stop the rest.
            listOf(dbFile, File(dbFile.path + "-wal"), File(dbFile.path + "-shm"), File(dbFile.path + ".enc"))
                .forEach { runCatching { it.delete() } }
            // Clearing the key after the files means no encrypted file is left that the removed
            // key could have opened.
            runCatching { DbKeyStore.clear(context) }
            // Чистим локальный профиль, идентификатор устройства и сессию.
            runCatching { context.getSharedPreferences("local_profile", Context.MODE_PRIVATE).edit().clear().commit() }
            runCatching { context.getSharedPreferences("device_identity", Context.MODE_PRIVATE).edit().clear().commit() }
            runCatching { context.getSharedPreferences("social_session", Context.MODE_PRIVATE).edit().clear().commit() }
            // Остальные следы на диске: бэкапы, отложенное восстановление, логи и выгруженные отчёты.
            File(context.filesDir, "backup").deleteRecursively()
            File(context.filesDir, "restore_pending.db").delete()
            File(context.filesDir, "logs").deleteRecursively()
            // getExternalFilesDir can return null when external storage is unavailable, in which
            // case the reports folder is skipped.
            context.getExternalFilesDir(null)?.let { File(it, "reports").deleteRecursively() }
        }
    }
}
