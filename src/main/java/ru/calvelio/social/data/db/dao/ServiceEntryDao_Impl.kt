/*
 * Stores and reads rows of the service_entries table through a Room database handle, implementing
 * ServiceEntryDao. Two statement adapters built in init bind the sixteen entity fields to SQL
 * parameters for insert and update. Each entity read prepares its own SELECT, finds column
 * positions by name, steps through the rows and rebuilds ServiceEntryEntity objects in the same
 * sixteen-field order. Writes run through performSuspending as writable transactions, one-shot
 * reads run read-only, and observeForRecipient wraps its query in a Flow that runs again when
 * service_entries changes. Most reads skip rows whose deletedAt is set; getById and getAll do not,
 * and deleteById removes the row outright.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.ServiceEntryEntity
import kotlin.reflect.KClass

/**
 * Silences warnings about the underscore-named locals, unchecked casts and explicit public
 * modifiers; it has no effect at run time.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "LocalVariableType", "RedundantVisibilityModifier")
public class ServiceEntryDao_Impl(
  __db: RoomDatabase,
) : ServiceEntryDao {
  /**
   * Database handle shared by every method. Writes and one-shot reads pass it to
   * performSuspending, and observeForRecipient passes it to createFlow so that change tracking on
   * service_entries can run the query again.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert on every call, so its SQL text and binding order stay
   * fixed for the object's lifetime.
   */
  private val __insertAdapterOfServiceEntryEntity: EntityInsertAdapter<ServiceEntryEntity>

  /**
   * Used only by update; it matches the target row by id.
   */
  private val __updateAdapterOfServiceEntryEntity: EntityDeleteOrUpdateAdapter<ServiceEntryEntity>

  /**
   * Sets __db and then builds both adapters. The adapters hold no connection of their own; insert
   * and update hand them one on each call, inside performSuspending.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfServiceEntryEntity = object : EntityInsertAdapter<ServiceEntryEntity>() {
      // The column list and the sixteen placeholders follow the same order as bind below, so
      // adding or reordering an entity column means changing both together. With OR REPLACE, a row
      // that clashes on any unique or primary-key constraint is removed first and the new one is
      // written, so a repeated insert of the same key overwrites the row instead of throwing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `service_entries` (`id`,`visitId`,`recipientId`,`workerId`,`serviceId`,`serviceDate`,`quantity`,`unit`,`socialPriceCents`,`abovePriceCents`,`additionalPriceCents`,`normPeriod`,`normQty`,`createdAt`,`updatedAt`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds parameters 1 to 16 by position. SQLite parameter indexes start at 1, so index n
      // fills the n-th placeholder, which is the n-th column named in createQuery.
      protected override fun bind(statement: SQLiteStatement, entity: ServiceEntryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.visitId)
        statement.bindText(3, entity.recipientId)
        statement.bindText(4, entity.workerId)
        statement.bindText(5, entity.serviceId)
        statement.bindText(6, entity.serviceDate)
        // quantity is an Int widened to Long for binding. Widening never loses value, and the
        // readers narrow it back with toInt.
        statement.bindLong(7, entity.quantity.toLong())
        statement.bindText(8, entity.unit)
        // The three price fields are already Long cent amounts. They are bound as SQLite integers
        // without conversion, so they keep exact whole-cent values rather than floating-point
        // ones.
        statement.bindLong(9, entity.socialPriceCents)
        statement.bindLong(10, entity.abovePriceCents)
        statement.bindLong(11, entity.additionalPriceCents)
        // Nullable fields take two branches because bindText and bindLong accept only non-null
        // values. A null becomes SQL NULL, which the readers detect with isNull and turn back into
        // null.
        val _tmpNormPeriod: String? = entity.normPeriod
        if (_tmpNormPeriod == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpNormPeriod)
        }
        // normQty gets the same null handling; a non-null value is widened exactly as quantity is.
        val _tmpNormQty: Int? = entity.normQty
        if (_tmpNormQty == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpNormQty.toLong())
        }
        // createdAt and updatedAt are non-null Longs written exactly as given. Nothing in this
        // class sets or adjusts them, so callers must fill them in before insert or update.
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
        // deletedAt decides visibility. Most queries below add deletedAt IS NULL, so binding a
        // value here hides the entry from them while the row stays in the table.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpDeletedAt)
        }
      }
    }
    // Its handle call returns the number of rows the UPDATE changed, and update discards that
    // number.
    this.__updateAdapterOfServiceEntryEntity = object : EntityDeleteOrUpdateAdapter<ServiceEntryEntity>() {
      // SET lists all sixteen columns, id included, and WHERE adds a seventeenth placeholder for
      // the id to match. Both receive the entity's id, so id is rewritten to its own value. OR
      // ABORT makes a constraint clash fail this statement with an exception instead of replacing
      // other rows.
      protected override fun createQuery(): String = "UPDATE OR ABORT `service_entries` SET `id` = ?,`visitId` = ?,`recipientId` = ?,`workerId` = ?,`serviceId` = ?,`serviceDate` = ?,`quantity` = ?,`unit` = ?,`socialPriceCents` = ?,`abovePriceCents` = ?,`additionalPriceCents` = ?,`normPeriod` = ?,`normQty` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ? WHERE `id` = ?"

      // Parameters 1 to 16 mirror the insert binding one for one; only the trailing WHERE
      // parameter is extra.
      protected override fun bind(statement: SQLiteStatement, entity: ServiceEntryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.visitId)
        statement.bindText(3, entity.recipientId)
        statement.bindText(4, entity.workerId)
        statement.bindText(5, entity.serviceId)
        statement.bindText(6, entity.serviceDate)
        statement.bindLong(7, entity.quantity.toLong())
        statement.bindText(8, entity.unit)
        statement.bindLong(9, entity.socialPriceCents)
        statement.bindLong(10, entity.abovePriceCents)
        statement.bindLong(11, entity.additionalPriceCents)
        val _tmpNormPeriod: String? = entity.normPeriod
        if (_tmpNormPeriod == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpNormPeriod)
        }
        val _tmpNormQty: Int? = entity.normQty
        if (_tmpNormQty == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpNormQty.toLong())
        }
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpDeletedAt)
        }
        // Parameter 17 fills WHERE id = ?. If no row has this id, the UPDATE changes nothing and
        // raises no error.
        statement.bindText(17, entity.id)
      }
    }
  }

  /**
   * Runs the insert on a writable connection (read-only false) inside a transaction (true). The
   * caller suspends until the write finishes, and any SQLite error thrown while binding or
   * stepping propagates out of this call.
   */
  public override suspend fun insert(item: ServiceEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfServiceEntryEntity.insert(_connection, item)
  }

  /**
   * Overwrites the row that shares the entity's id, in one transaction. If no such row exists the
   * call completes quietly, so a caller that needs to know must check first, for instance with
   * getById.
   */
  public override suspend fun update(item: ServiceEntryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfServiceEntryEntity.handle(_connection, item)
  }

  /**
   * Returns a Flow instead of suspending. Nothing runs until the Flow is collected; then the query
   * runs once, and again each time service_entries is reported changed, emitting a fresh list
   * every time.
   */
  public override fun observeForRecipient(recipientId: String): Flow<List<ServiceEntryEntity>> {
    // Newest first: serviceDate descending, then createdAt descending. Rows equal on both keys
    // have no set order, unlike the ascending queries below, which add id as a final key.
    val _sql: String = "SELECT * FROM service_entries WHERE recipientId = ? AND deletedAt IS NULL ORDER BY serviceDate DESC, createdAt DESC"
    // Passing the table name registers this query with change tracking, so writes to
    // service_entries, including the insert, update and deleteById calls here, lead to a new
    // emission. false means the query itself is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("service_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement, so it is released even when a column lookup or a
      // row conversion throws.
      try {
        // The SQL has only one placeholder, so index 1 carries recipientId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        // Positions are found by name because SELECT * returns columns in table order.
        // getColumnIndexOrThrow throws if the result lacks a named column, so if the table is
        // missing any of these sixteen, every emission fails.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Rows are added in cursor order, so the list keeps the SQL ordering. When no row matches,
        // the empty list is emitted.
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        // step advances one row per call and returns false once the rows run out.
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          // Narrowing to Int keeps the low 32 bits, so a stored value outside the Int range would
          // come back changed. Values written by the adapters above always fit, because they
          // started as Int.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          // Nullable columns are checked with isNull before reading, so NULL maps to null rather
          // than to an empty string or zero.
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Constructor arguments are positional, in the same sixteen-field order used for
          // binding. Swapping two String arguments here would still compile but would mix their
          // values.
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        // The list is the value of the lambda and becomes the emitted item.
        _result
      } finally {
        // Runs after the list is built or after an exception, once per emission, since each run of
        // the query prepares its own statement.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of a recipient's live entries, oldest first.
   */
  public override suspend fun getForRecipient(recipientId: String): List<ServiceEntryEntity> {
    // Sorts ascending by serviceDate, then createdAt, then id, so rows with the same date and
    // creation time still come out in a fixed order from call to call. serviceDate is compared as
    // text, so the order is chronological only if all dates are stored in one fixed-width,
    // year-first form.
    val _sql: String = "SELECT * FROM service_entries WHERE recipientId = ? AND deletedAt IS NULL ORDER BY serviceDate, createdAt, id"
    // Read-only true and transaction false: a single SELECT runs on a read connection with no
    // write lock.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        // Same name-based lookup as in observeForRecipient; each index is computed once per call,
        // before the loop, and reused for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Unlike the list from observeForRecipient, this one is returned once; later changes to
        // the table do not reach it.
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Builds each entity in the shared sixteen-field order; a field added to the entity must
          // be added to every such constructor call in this class.
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement whether the loop finished or threw; the exception then propagates
        // to the caller of getForRecipient.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a recipient's live entries whose serviceDate matches a LIKE pattern supplied by the
   * caller, oldest first.
   */
  public override suspend fun getForRecipientMonth(recipientId: String, monthPattern: String): List<ServiceEntryEntity> {
    // In LIKE, % matches any run of characters and _ matches exactly one. The pattern is bound as
    // given, so callers must add the wildcards themselves; a pattern with none matches only dates
    // equal to it, ignoring ASCII letter case.
    val _sql: String = "SELECT * FROM service_entries WHERE recipientId = ? AND deletedAt IS NULL AND serviceDate LIKE ? ORDER BY serviceDate, createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        _argIndex = 2
        // monthPattern fills the second placeholder, after recipientId; bind indexes must follow
        // the order of the ? marks in the SQL text.
        _stmt.bindText(_argIndex, monthPattern)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        // Rows failing the pattern never reach this loop, because SQLite filters them before step
        // returns; no filtering happens in Kotlin.
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The same month filter keyed on workerId instead of recipientId, so the result spans every
   * recipient that worker's entries name.
   */
  public override suspend fun getForWorkerMonth(workerId: String, monthPattern: String): List<ServiceEntryEntity> {
    val _sql: String = "SELECT * FROM service_entries WHERE workerId = ? AND deletedAt IS NULL AND serviceDate LIKE ? ORDER BY serviceDate, createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        _argIndex = 2
        // Binds the pattern exactly as in getForRecipientMonth, so the same caller-supplied
        // wildcard rules apply.
        _stmt.bindText(_argIndex, monthPattern)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Entities from this method may carry different recipientId values, one per recipient
          // served, all sharing the requested workerId.
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a recipient's live entries whose serviceDate lies between start and end, both ends
   * included.
   */
  public override suspend fun getForRecipientPeriod(
    recipientId: String,
    start: String,
    end: String,
  ): List<ServiceEntryEntity> {
    // Both bounds are inclusive text comparisons: a row whose serviceDate equals start or end is
    // kept, and start greater than end gives an empty list. Text compares character by character,
    // so for example "10" sorts before "9"; the bounds and the stored dates must share one
    // fixed-width format.
    val _sql: String = "SELECT * FROM service_entries WHERE recipientId = ? AND deletedAt IS NULL AND serviceDate >= ? AND serviceDate <= ? ORDER BY serviceDate, createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        _argIndex = 2
        // start fills placeholder 2, the >= bound, and end fills placeholder 3, the <= bound.
        // Swapping them empties the result whenever start and end differ.
        _stmt.bindText(_argIndex, start)
        _argIndex = 3
        _stmt.bindText(_argIndex, end)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        // Walks rows already narrowed and sorted by SQLite; the loop only converts them.
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The period filter keyed on workerId, with the same inclusive, text-ordered bounds as
   * getForRecipientPeriod.
   */
  public override suspend fun getForWorkerPeriod(
    workerId: String,
    start: String,
    end: String,
  ): List<ServiceEntryEntity> {
    val _sql: String = "SELECT * FROM service_entries WHERE workerId = ? AND deletedAt IS NULL AND serviceDate >= ? AND serviceDate <= ? ORDER BY serviceDate, createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        _argIndex = 2
        // Same bound order as getForRecipientPeriod: placeholder 2 is the lower bound and
        // placeholder 3 the upper.
        _stmt.bindText(_argIndex, start)
        _argIndex = 3
        _stmt.bindText(_argIndex, end)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        // Each row becomes one entity; the list's size equals the number of live rows for this
        // worker inside the range.
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit live entries for a worker, newest first by serviceDate and then createdAt.
   */
  public override suspend fun getRecentForWorker(workerId: String, limit: Int): List<ServiceEntryEntity> {
    // LIMIT applies after ORDER BY, so the result is the newest limit rows, not an arbitrary
    // subset. Rows tied on both sort keys at the cut-off have no fixed order, so which of them get
    // included can vary between calls.
    val _sql: String = "SELECT * FROM service_entries WHERE workerId = ? AND deletedAt IS NULL ORDER BY serviceDate DESC, createdAt DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        _argIndex = 2
        // limit is bound as an integer. A limit of 0 gives an empty list, and in SQLite a negative
        // LIMIT means no limit, so every live row for the worker is returned.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        // The loop stops after at most limit rows, because SQLite stops yielding rows once the
        // LIMIT is reached.
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches one entry by id whatever its deletedAt value, so a soft-deleted entry is still
   * returned. A null result means no row with that id exists.
   */
  public override suspend fun getById(id: String): ServiceEntryEntity? {
    // No deletedAt filter and no ORDER BY. Only the first row is read, so if several rows shared
    // an id, the one returned would be whichever SQLite yields first.
    val _sql: String = "SELECT * FROM service_entries WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // One step decides the result: a row produces an entity, and no row leaves null.
        val _result: ServiceEntryEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // deletedAt is read like any other field here, so callers can test it to tell a
          // soft-deleted entry from a live one.
          _result = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          // Returned when the id has no row, including after deleteById removed it.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts live entries across all recipients and workers.
   */
  public override suspend fun count(): Int {
    // deletedAt IS NULL leaves soft-deleted rows out of the count, so it can be smaller than the
    // size of the list from getAll.
    val _sql: String = "SELECT COUNT(*) FROM service_entries WHERE deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column; the count is read as a Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Reached only if the statement yields no row, in which case the count is reported as 0.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts one worker's live entries, across all recipients and dates; 0 when the worker has none.
   */
  public override suspend fun countForWorker(workerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM service_entries WHERE workerId = ? AND deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // workerId is the only parameter, bound at index 1.
        _stmt.bindText(_argIndex, workerId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Read by position 0 because COUNT(*) is the single column and has no name that the
          // entity lookups use.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row in the table, soft-deleted ones included, in no set order.
   */
  public override suspend fun getAll(): List<ServiceEntryEntity> {
    // No WHERE and no ORDER BY: callers get whatever order SQLite scans the table in, and must
    // filter on deletedAt themselves if they want only live rows.
    val _sql: String = "SELECT * FROM service_entries"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVisitId: Int = getColumnIndexOrThrow(_stmt, "visitId")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfSocialPriceCents: Int = getColumnIndexOrThrow(_stmt, "socialPriceCents")
        val _columnIndexOfAbovePriceCents: Int = getColumnIndexOrThrow(_stmt, "abovePriceCents")
        val _columnIndexOfAdditionalPriceCents: Int = getColumnIndexOrThrow(_stmt, "additionalPriceCents")
        val _columnIndexOfNormPeriod: Int = getColumnIndexOrThrow(_stmt, "normPeriod")
        val _columnIndexOfNormQty: Int = getColumnIndexOrThrow(_stmt, "normQty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Uses the same name-based mapping as the filtered queries, so soft-deleted rows come back
        // with deletedAt set, and callers can tell them apart.
        val _result: MutableList<ServiceEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServiceEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVisitId: String
          _tmpVisitId = _stmt.getText(_columnIndexOfVisitId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpSocialPriceCents: Long
          _tmpSocialPriceCents = _stmt.getLong(_columnIndexOfSocialPriceCents)
          val _tmpAbovePriceCents: Long
          _tmpAbovePriceCents = _stmt.getLong(_columnIndexOfAbovePriceCents)
          val _tmpAdditionalPriceCents: Long
          _tmpAdditionalPriceCents = _stmt.getLong(_columnIndexOfAdditionalPriceCents)
          val _tmpNormPeriod: String?
          if (_stmt.isNull(_columnIndexOfNormPeriod)) {
            _tmpNormPeriod = null
          } else {
            _tmpNormPeriod = _stmt.getText(_columnIndexOfNormPeriod)
          }
          val _tmpNormQty: Int?
          if (_stmt.isNull(_columnIndexOfNormQty)) {
            _tmpNormQty = null
          } else {
            _tmpNormQty = _stmt.getLong(_columnIndexOfNormQty).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // With no filter, one entity is built for every row, so the list's size equals the
          // table's row count.
          _item = ServiceEntryEntity(_tmpId,_tmpVisitId,_tmpRecipientId,_tmpWorkerId,_tmpServiceId,_tmpServiceDate,_tmpQuantity,_tmpUnit,_tmpSocialPriceCents,_tmpAbovePriceCents,_tmpAdditionalPriceCents,_tmpNormPeriod,_tmpNormQty,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the live entries attached to one visit; 0 when none remain, for example after all of
   * them were soft-deleted.
   */
  public override suspend fun countForVisit(visitId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM service_entries WHERE visitId = ? AND deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // visitId is bound as text at index 1, the only placeholder.
        _stmt.bindText(_argIndex, visitId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row from the table, unlike setting deletedAt through update, which only hides it.
   * Afterwards neither getById nor getAll can see it.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM service_entries WHERE id = ?"
    // Runs as a write in a transaction, like insert and update. Because service_entries changes,
    // active observeForRecipient flows run their query again and leave the row out of the next
    // emission.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A DELETE yields no rows, so one step executes it. The returned flag is ignored, and an
        // id with no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Companion that reports the type converters this class needs.
   */
  public companion object {
    /**
     * Empty because every field maps straight to SQLite TEXT or INTEGER through bindText, bindLong
     * and the matching getters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
