package ru.calvelio.social.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.AssignmentDao_Impl
import ru.calvelio.social.data.db.dao.AuditDao
import ru.calvelio.social.data.db.dao.AuditDao_Impl
import ru.calvelio.social.data.db.dao.DepartmentDao
import ru.calvelio.social.data.db.dao.DepartmentDao_Impl
import ru.calvelio.social.data.db.dao.DistrictDao
import ru.calvelio.social.data.db.dao.DistrictDao_Impl
import ru.calvelio.social.data.db.dao.LicenseDao
import ru.calvelio.social.data.db.dao.LicenseDao_Impl
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.RecipientDao_Impl
import ru.calvelio.social.data.db.dao.ReportAccessDao
import ru.calvelio.social.data.db.dao.ReportAccessDao_Impl
import ru.calvelio.social.data.db.dao.ServiceDao
import ru.calvelio.social.data.db.dao.ServiceDao_Impl
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao_Impl
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.SettingsDao_Impl
import ru.calvelio.social.data.db.dao.VisitDao
import ru.calvelio.social.data.db.dao.VisitDao_Impl
import ru.calvelio.social.data.db.dao.WorkerDao
import ru.calvelio.social.data.db.dao.WorkerDao_Impl

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _workerDao: Lazy<WorkerDao> = lazy {
    WorkerDao_Impl(this)
  }

  private val _recipientDao: Lazy<RecipientDao> = lazy {
    RecipientDao_Impl(this)
  }

  private val _assignmentDao: Lazy<AssignmentDao> = lazy {
    AssignmentDao_Impl(this)
  }

  private val _settingsDao: Lazy<SettingsDao> = lazy {
    SettingsDao_Impl(this)
  }

  private val _serviceDao: Lazy<ServiceDao> = lazy {
    ServiceDao_Impl(this)
  }

  private val _visitDao: Lazy<VisitDao> = lazy {
    VisitDao_Impl(this)
  }

  private val _serviceEntryDao: Lazy<ServiceEntryDao> = lazy {
    ServiceEntryDao_Impl(this)
  }

  private val _auditDao: Lazy<AuditDao> = lazy {
    AuditDao_Impl(this)
  }

  private val _districtDao: Lazy<DistrictDao> = lazy {
    DistrictDao_Impl(this)
  }

  private val _departmentDao: Lazy<DepartmentDao> = lazy {
    DepartmentDao_Impl(this)
  }

  private val _reportAccessDao: Lazy<ReportAccessDao> = lazy {
    ReportAccessDao_Impl(this)
  }

  private val _licenseDao: Lazy<LicenseDao> = lazy {
    LicenseDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(12,
        "3b54c1ff92cda8c10d0384a6d914f2d8", "3129293d1a3b75a4fe5a3f1c631ea0df") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `workers` (`id` TEXT NOT NULL, `fio` TEXT NOT NULL, `active` INTEGER NOT NULL, `departmentId` TEXT, `position` TEXT, `phone` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recipients` (`id` TEXT NOT NULL, `externalId` TEXT NOT NULL, `fio` TEXT NOT NULL, `address` TEXT NOT NULL, `apartment` TEXT NOT NULL, `phone` TEXT NOT NULL, `pensionCents` INTEGER NOT NULL, `pmCents` INTEGER NOT NULL, `serviceType` TEXT NOT NULL, `territory` TEXT NOT NULL, `department` TEXT NOT NULL, `notes` TEXT NOT NULL, `active` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipients_externalId` ON `recipients` (`externalId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipients_fio` ON `recipients` (`fio`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipients_serviceType` ON `recipients` (`serviceType`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `assignments` (`id` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `workerId` TEXT NOT NULL, `startDate` TEXT NOT NULL, `endDate` TEXT, `type` TEXT NOT NULL, `reason` TEXT, `departmentId` TEXT, `districtId` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assignments_recipientId` ON `assignments` (`recipientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assignments_workerId` ON `assignments` (`workerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assignments_startDate` ON `assignments` (`startDate`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `services` (`id` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `block` TEXT NOT NULL, `unit` TEXT NOT NULL, `inputType` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_services_block` ON `services` (`block`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_services_sortOrder` ON `services` (`sortOrder`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_services_category` ON `services` (`category`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `prices` (`id` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `block` TEXT NOT NULL, `amountCents` INTEGER NOT NULL, `validFrom` TEXT NOT NULL, `validTo` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_prices_serviceId` ON `prices` (`serviceId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_prices_block` ON `prices` (`block`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_prices_validFrom` ON `prices` (`validFrom`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `norms` (`id` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `periodType` TEXT NOT NULL, `qty` INTEGER NOT NULL, `validFrom` TEXT NOT NULL, `validTo` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_norms_serviceId` ON `norms` (`serviceId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_norms_validFrom` ON `norms` (`validFrom`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `visits` (`id` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `workerId` TEXT NOT NULL, `serviceDate` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_visits_recipientId` ON `visits` (`recipientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_visits_workerId` ON `visits` (`workerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_visits_serviceDate` ON `visits` (`serviceDate`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `service_entries` (`id` TEXT NOT NULL, `visitId` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `workerId` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `serviceDate` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `unit` TEXT NOT NULL, `socialPriceCents` INTEGER NOT NULL, `abovePriceCents` INTEGER NOT NULL, `additionalPriceCents` INTEGER NOT NULL, `normPeriod` TEXT, `normQty` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_service_entries_visitId` ON `service_entries` (`visitId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_service_entries_recipientId` ON `service_entries` (`recipientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_service_entries_workerId` ON `service_entries` (`workerId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_service_entries_serviceId` ON `service_entries` (`serviceId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_service_entries_serviceDate` ON `service_entries` (`serviceDate`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`id` INTEGER NOT NULL, `territory` TEXT NOT NULL, `department` TEXT NOT NULL, `pmCents` INTEGER NOT NULL, `managerName` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `actorId` TEXT, `action` TEXT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `payload` TEXT, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `districts` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `departments` (`id` TEXT NOT NULL, `districtId` TEXT NOT NULL, `name` TEXT NOT NULL, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_departments_districtId` ON `departments` (`districtId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `report_credit` (`id` INTEGER NOT NULL, `credits` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `report_period` (`periodKey` TEXT NOT NULL, `startDate` TEXT NOT NULL, `endDate` TEXT NOT NULL, `firstGeneratedAt` INTEGER NOT NULL, `lastGeneratedAt` TEXT NOT NULL, `editUntil` TEXT NOT NULL, `version` INTEGER NOT NULL, `status` TEXT NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`periodKey`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `license_activation` (`lid` TEXT NOT NULL, `code` TEXT NOT NULL, `qty` INTEGER NOT NULL, `deviceHash` TEXT NOT NULL, `activatedAt` INTEGER NOT NULL, PRIMARY KEY(`lid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b54c1ff92cda8c10d0384a6d914f2d8')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `workers`")
        connection.execSQL("DROP TABLE IF EXISTS `recipients`")
        connection.execSQL("DROP TABLE IF EXISTS `assignments`")
        connection.execSQL("DROP TABLE IF EXISTS `services`")
        connection.execSQL("DROP TABLE IF EXISTS `prices`")
        connection.execSQL("DROP TABLE IF EXISTS `norms`")
        connection.execSQL("DROP TABLE IF EXISTS `visits`")
        connection.execSQL("DROP TABLE IF EXISTS `service_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `audit_log`")
        connection.execSQL("DROP TABLE IF EXISTS `districts`")
        connection.execSQL("DROP TABLE IF EXISTS `departments`")
        connection.execSQL("DROP TABLE IF EXISTS `report_credit`")
        connection.execSQL("DROP TABLE IF EXISTS `report_period`")
        connection.execSQL("DROP TABLE IF EXISTS `license_activation`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsWorkers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWorkers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkers.put("fio", TableInfo.Column("fio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkers.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkers.put("departmentId", TableInfo.Column("departmentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkers.put("position", TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkers.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWorkers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWorkers: TableInfo = TableInfo("workers", _columnsWorkers, _foreignKeysWorkers,
            _indicesWorkers)
        val _existingWorkers: TableInfo = TableInfo.read(connection, "workers")
        if (!_infoWorkers.equals(_existingWorkers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |workers(ru.calvelio.social.data.db.entity.WorkerEntity).
              | Expected:
              |""".trimMargin() + _infoWorkers + """
              |
              | Found:
              |""".trimMargin() + _existingWorkers)
        }
        val _columnsRecipients: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecipients.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("externalId", TableInfo.Column("externalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("fio", TableInfo.Column("fio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("apartment", TableInfo.Column("apartment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("pensionCents", TableInfo.Column("pensionCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("pmCents", TableInfo.Column("pmCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("serviceType", TableInfo.Column("serviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("territory", TableInfo.Column("territory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("department", TableInfo.Column("department", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipients.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecipients: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecipients: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecipients.add(TableInfo.Index("index_recipients_externalId", false,
            listOf("externalId"), listOf("ASC")))
        _indicesRecipients.add(TableInfo.Index("index_recipients_fio", false, listOf("fio"),
            listOf("ASC")))
        _indicesRecipients.add(TableInfo.Index("index_recipients_serviceType", false,
            listOf("serviceType"), listOf("ASC")))
        val _infoRecipients: TableInfo = TableInfo("recipients", _columnsRecipients,
            _foreignKeysRecipients, _indicesRecipients)
        val _existingRecipients: TableInfo = TableInfo.read(connection, "recipients")
        if (!_infoRecipients.equals(_existingRecipients)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recipients(ru.calvelio.social.data.db.entity.RecipientEntity).
              | Expected:
              |""".trimMargin() + _infoRecipients + """
              |
              | Found:
              |""".trimMargin() + _existingRecipients)
        }
        val _columnsAssignments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAssignments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("recipientId", TableInfo.Column("recipientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("workerId", TableInfo.Column("workerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("startDate", TableInfo.Column("startDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("endDate", TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("reason", TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("departmentId", TableInfo.Column("departmentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("districtId", TableInfo.Column("districtId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAssignments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAssignments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAssignments.add(TableInfo.Index("index_assignments_recipientId", false,
            listOf("recipientId"), listOf("ASC")))
        _indicesAssignments.add(TableInfo.Index("index_assignments_workerId", false,
            listOf("workerId"), listOf("ASC")))
        _indicesAssignments.add(TableInfo.Index("index_assignments_startDate", false,
            listOf("startDate"), listOf("ASC")))
        val _infoAssignments: TableInfo = TableInfo("assignments", _columnsAssignments,
            _foreignKeysAssignments, _indicesAssignments)
        val _existingAssignments: TableInfo = TableInfo.read(connection, "assignments")
        if (!_infoAssignments.equals(_existingAssignments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |assignments(ru.calvelio.social.data.db.entity.AssignmentEntity).
              | Expected:
              |""".trimMargin() + _infoAssignments + """
              |
              | Found:
              |""".trimMargin() + _existingAssignments)
        }
        val _columnsServices: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServices.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("block", TableInfo.Column("block", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("inputType", TableInfo.Column("inputType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServices: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesServices.add(TableInfo.Index("index_services_block", false, listOf("block"),
            listOf("ASC")))
        _indicesServices.add(TableInfo.Index("index_services_sortOrder", false,
            listOf("sortOrder"), listOf("ASC")))
        _indicesServices.add(TableInfo.Index("index_services_category", false,
            listOf("category"), listOf("ASC")))
        val _infoServices: TableInfo = TableInfo("services", _columnsServices, _foreignKeysServices,
            _indicesServices)
        val _existingServices: TableInfo = TableInfo.read(connection, "services")
        if (!_infoServices.equals(_existingServices)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |services(ru.calvelio.social.data.db.entity.ServiceEntity).
              | Expected:
              |""".trimMargin() + _infoServices + """
              |
              | Found:
              |""".trimMargin() + _existingServices)
        }
        val _columnsPrices: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPrices.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrices.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrices.put("block", TableInfo.Column("block", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrices.put("amountCents", TableInfo.Column("amountCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrices.put("validFrom", TableInfo.Column("validFrom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrices.put("validTo", TableInfo.Column("validTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPrices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPrices: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPrices.add(TableInfo.Index("index_prices_serviceId", false, listOf("serviceId"),
            listOf("ASC")))
        _indicesPrices.add(TableInfo.Index("index_prices_block", false, listOf("block"),
            listOf("ASC")))
        _indicesPrices.add(TableInfo.Index("index_prices_validFrom", false, listOf("validFrom"),
            listOf("ASC")))
        val _infoPrices: TableInfo = TableInfo("prices", _columnsPrices, _foreignKeysPrices,
            _indicesPrices)
        val _existingPrices: TableInfo = TableInfo.read(connection, "prices")
        if (!_infoPrices.equals(_existingPrices)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |prices(ru.calvelio.social.data.db.entity.PriceEntity).
              | Expected:
              |""".trimMargin() + _infoPrices + """
              |
              | Found:
              |""".trimMargin() + _existingPrices)
        }
        val _columnsNorms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNorms.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNorms.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNorms.put("periodType", TableInfo.Column("periodType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNorms.put("qty", TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNorms.put("validFrom", TableInfo.Column("validFrom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNorms.put("validTo", TableInfo.Column("validTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNorms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNorms: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNorms.add(TableInfo.Index("index_norms_serviceId", false, listOf("serviceId"),
            listOf("ASC")))
        _indicesNorms.add(TableInfo.Index("index_norms_validFrom", false, listOf("validFrom"),
            listOf("ASC")))
        val _infoNorms: TableInfo = TableInfo("norms", _columnsNorms, _foreignKeysNorms,
            _indicesNorms)
        val _existingNorms: TableInfo = TableInfo.read(connection, "norms")
        if (!_infoNorms.equals(_existingNorms)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |norms(ru.calvelio.social.data.db.entity.NormEntity).
              | Expected:
              |""".trimMargin() + _infoNorms + """
              |
              | Found:
              |""".trimMargin() + _existingNorms)
        }
        val _columnsVisits: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVisits.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisits.put("recipientId", TableInfo.Column("recipientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisits.put("workerId", TableInfo.Column("workerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisits.put("serviceDate", TableInfo.Column("serviceDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisits.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisits.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVisits.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVisits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVisits: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVisits.add(TableInfo.Index("index_visits_recipientId", false,
            listOf("recipientId"), listOf("ASC")))
        _indicesVisits.add(TableInfo.Index("index_visits_workerId", false, listOf("workerId"),
            listOf("ASC")))
        _indicesVisits.add(TableInfo.Index("index_visits_serviceDate", false,
            listOf("serviceDate"), listOf("ASC")))
        val _infoVisits: TableInfo = TableInfo("visits", _columnsVisits, _foreignKeysVisits,
            _indicesVisits)
        val _existingVisits: TableInfo = TableInfo.read(connection, "visits")
        if (!_infoVisits.equals(_existingVisits)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |visits(ru.calvelio.social.data.db.entity.VisitEntity).
              | Expected:
              |""".trimMargin() + _infoVisits + """
              |
              | Found:
              |""".trimMargin() + _existingVisits)
        }
        val _columnsServiceEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServiceEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("visitId", TableInfo.Column("visitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("recipientId", TableInfo.Column("recipientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("workerId", TableInfo.Column("workerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("serviceDate", TableInfo.Column("serviceDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("socialPriceCents", TableInfo.Column("socialPriceCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("abovePriceCents", TableInfo.Column("abovePriceCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("additionalPriceCents", TableInfo.Column("additionalPriceCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("normPeriod", TableInfo.Column("normPeriod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("normQty", TableInfo.Column("normQty", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServiceEntries.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServiceEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServiceEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesServiceEntries.add(TableInfo.Index("index_service_entries_visitId", false,
            listOf("visitId"), listOf("ASC")))
        _indicesServiceEntries.add(TableInfo.Index("index_service_entries_recipientId", false,
            listOf("recipientId"), listOf("ASC")))
        _indicesServiceEntries.add(TableInfo.Index("index_service_entries_workerId", false,
            listOf("workerId"), listOf("ASC")))
        _indicesServiceEntries.add(TableInfo.Index("index_service_entries_serviceId", false,
            listOf("serviceId"), listOf("ASC")))
        _indicesServiceEntries.add(TableInfo.Index("index_service_entries_serviceDate", false,
            listOf("serviceDate"), listOf("ASC")))
        val _infoServiceEntries: TableInfo = TableInfo("service_entries",
            _columnsServiceEntries, _foreignKeysServiceEntries, _indicesServiceEntries)
        val _existingServiceEntries: TableInfo = TableInfo.read(connection, "service_entries")
        if (!_infoServiceEntries.equals(_existingServiceEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |service_entries(ru.calvelio.social.data.db.entity.ServiceEntryEntity).
              | Expected:
              |""".trimMargin() + _infoServiceEntries + """
              |
              | Found:
              |""".trimMargin() + _existingServiceEntries)
        }
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("territory", TableInfo.Column("territory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("department", TableInfo.Column("department", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("pmCents", TableInfo.Column("pmCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("managerName", TableInfo.Column("managerName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings,
            _foreignKeysAppSettings, _indicesAppSettings)
        val _existingAppSettings: TableInfo = TableInfo.read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_settings(ru.calvelio.social.data.db.entity.AppSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoAppSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAppSettings)
        }
        val _columnsAuditLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAuditLog.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLog.put("actorId", TableInfo.Column("actorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLog.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLog.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLog.put("entityId", TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLog.put("payload", TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLog.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAuditLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuditLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAuditLog: TableInfo = TableInfo("audit_log", _columnsAuditLog, _foreignKeysAuditLog,
            _indicesAuditLog)
        val _existingAuditLog: TableInfo = TableInfo.read(connection, "audit_log")
        if (!_infoAuditLog.equals(_existingAuditLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |audit_log(ru.calvelio.social.data.db.entity.AuditLogEntity).
              | Expected:
              |""".trimMargin() + _infoAuditLog + """
              |
              | Found:
              |""".trimMargin() + _existingAuditLog)
        }
        val _columnsDistricts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDistricts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDistricts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDistricts.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDistricts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDistricts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDistricts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDistricts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDistricts: TableInfo = TableInfo("districts", _columnsDistricts,
            _foreignKeysDistricts, _indicesDistricts)
        val _existingDistricts: TableInfo = TableInfo.read(connection, "districts")
        if (!_infoDistricts.equals(_existingDistricts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |districts(ru.calvelio.social.data.db.entity.DistrictEntity).
              | Expected:
              |""".trimMargin() + _infoDistricts + """
              |
              | Found:
              |""".trimMargin() + _existingDistricts)
        }
        val _columnsDepartments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDepartments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepartments.put("districtId", TableInfo.Column("districtId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepartments.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepartments.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepartments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepartments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDepartments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDepartments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDepartments.add(TableInfo.Index("index_departments_districtId", false,
            listOf("districtId"), listOf("ASC")))
        val _infoDepartments: TableInfo = TableInfo("departments", _columnsDepartments,
            _foreignKeysDepartments, _indicesDepartments)
        val _existingDepartments: TableInfo = TableInfo.read(connection, "departments")
        if (!_infoDepartments.equals(_existingDepartments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |departments(ru.calvelio.social.data.db.entity.DepartmentEntity).
              | Expected:
              |""".trimMargin() + _infoDepartments + """
              |
              | Found:
              |""".trimMargin() + _existingDepartments)
        }
        val _columnsReportCredit: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReportCredit.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportCredit.put("credits", TableInfo.Column("credits", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportCredit.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReportCredit: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReportCredit: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReportCredit: TableInfo = TableInfo("report_credit", _columnsReportCredit,
            _foreignKeysReportCredit, _indicesReportCredit)
        val _existingReportCredit: TableInfo = TableInfo.read(connection, "report_credit")
        if (!_infoReportCredit.equals(_existingReportCredit)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |report_credit(ru.calvelio.social.data.db.entity.ReportCreditEntity).
              | Expected:
              |""".trimMargin() + _infoReportCredit + """
              |
              | Found:
              |""".trimMargin() + _existingReportCredit)
        }
        val _columnsReportPeriod: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReportPeriod.put("periodKey", TableInfo.Column("periodKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("startDate", TableInfo.Column("startDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("endDate", TableInfo.Column("endDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("firstGeneratedAt", TableInfo.Column("firstGeneratedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("lastGeneratedAt", TableInfo.Column("lastGeneratedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("editUntil", TableInfo.Column("editUntil", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReportPeriod.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReportPeriod: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReportPeriod: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReportPeriod: TableInfo = TableInfo("report_period", _columnsReportPeriod,
            _foreignKeysReportPeriod, _indicesReportPeriod)
        val _existingReportPeriod: TableInfo = TableInfo.read(connection, "report_period")
        if (!_infoReportPeriod.equals(_existingReportPeriod)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |report_period(ru.calvelio.social.data.db.entity.ReportPeriodEntity).
              | Expected:
              |""".trimMargin() + _infoReportPeriod + """
              |
              | Found:
              |""".trimMargin() + _existingReportPeriod)
        }
        val _columnsLicenseActivation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLicenseActivation.put("lid", TableInfo.Column("lid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLicenseActivation.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLicenseActivation.put("qty", TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLicenseActivation.put("deviceHash", TableInfo.Column("deviceHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLicenseActivation.put("activatedAt", TableInfo.Column("activatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLicenseActivation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLicenseActivation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLicenseActivation: TableInfo = TableInfo("license_activation",
            _columnsLicenseActivation, _foreignKeysLicenseActivation, _indicesLicenseActivation)
        val _existingLicenseActivation: TableInfo = TableInfo.read(connection, "license_activation")
        if (!_infoLicenseActivation.equals(_existingLicenseActivation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |license_activation(ru.calvelio.social.data.db.entity.LicenseActivationEntity).
              | Expected:
              |""".trimMargin() + _infoLicenseActivation + """
              |
              | Found:
              |""".trimMargin() + _existingLicenseActivation)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "workers", "recipients",
        "assignments", "services", "prices", "norms", "visits", "service_entries", "app_settings",
        "audit_log", "districts", "departments", "report_credit", "report_period",
        "license_activation")
  }

  public override fun clearAllTables() {
    super.performClear(false, "workers", "recipients", "assignments", "services", "prices", "norms",
        "visits", "service_entries", "app_settings", "audit_log", "districts", "departments",
        "report_credit", "report_period", "license_activation")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(WorkerDao::class, WorkerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecipientDao::class, RecipientDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AssignmentDao::class, AssignmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SettingsDao::class, SettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ServiceDao::class, ServiceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VisitDao::class, VisitDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ServiceEntryDao::class, ServiceEntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AuditDao::class, AuditDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DistrictDao::class, DistrictDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DepartmentDao::class, DepartmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReportAccessDao::class, ReportAccessDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LicenseDao::class, LicenseDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun workerDao(): WorkerDao = _workerDao.value

  public override fun recipientDao(): RecipientDao = _recipientDao.value

  public override fun assignmentDao(): AssignmentDao = _assignmentDao.value

  public override fun settingsDao(): SettingsDao = _settingsDao.value

  public override fun serviceDao(): ServiceDao = _serviceDao.value

  public override fun visitDao(): VisitDao = _visitDao.value

  public override fun serviceEntryDao(): ServiceEntryDao = _serviceEntryDao.value

  public override fun auditDao(): AuditDao = _auditDao.value

  public override fun districtDao(): DistrictDao = _districtDao.value

  public override fun departmentDao(): DepartmentDao = _departmentDao.value

  public override fun reportAccessDao(): ReportAccessDao = _reportAccessDao.value

  public override fun licenseDao(): LicenseDao = _licenseDao.value
}
