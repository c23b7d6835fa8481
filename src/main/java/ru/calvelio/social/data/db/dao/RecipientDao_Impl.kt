/*
 * Maps rows of the recipients table to RecipientEntity objects and back for a Room database,
 * covering batch upsert, single-row update, one-shot reads, counts and live Flow queries. Writes
 * go through two adapters built once in init. Each adapter pairs an SQL string with a bind routine
 * that fills the 14 columns in a fixed order, and runs in a writable transaction through
 * performSuspending. Reads prepare a statement on a connection handed in by performSuspending or
 * createFlow, resolve column indexes by name, step through the rows into entities, and close the
 * statement in a finally block. The Flow queries name the tables they read, so Room reruns them
 * and emits a new list whenever recipients change, or assignments for the joined queries. A row
 * counts as live only when active is exactly 1 and deletedAt is NULL.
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
import kotlin.reflect.KClass
import ru.calvelio.social.data.db.entity.RecipientEntity

/**
 * Silences cast and redundant-suppression warnings across the class; it has no effect at run time.
 */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "KotlinRedundantDiagnosticSuppress",
)
/**
 * Implements RecipientDao over the given RoomDatabase. Every method borrows a connection through
 * performSuspending or createFlow, so the class keeps no connection or statement open between
 * calls.
 */
public class RecipientDao_Impl(
    __db: RoomDatabase,
) : RecipientDao {
  /**
   * Supplies connections for every query and write below, and the table invalidation that drives
   * the Flow methods.
   */
  private val __db: RoomDatabase

  /**
   * Used by every insertAll call; holds the INSERT OR REPLACE text and the binding of one entity
   * to its 14 placeholders.
   */
  private val __insertAdapterOfRecipientEntity: EntityInsertAdapter<RecipientEntity>

  /**
   * Used by every update call; binds 15 values, which are the 14 columns plus the id a second time
   * for the WHERE clause.
   */
  private val __updateAdapterOfRecipientEntity: EntityDeleteOrUpdateAdapter<RecipientEntity>
  /**
   * Assigns the database first and then builds both adapters. They are built once here and used
   * for every later write.
   */
  init {
    this.__db = __db
    // OR REPLACE makes insertAll an upsert. When a row conflicts on a uniqueness constraint,
    // SQLite deletes the old row and inserts the new one, so reinserting an existing id overwrites
    // every column, including active and deletedAt.
    this.__insertAdapterOfRecipientEntity = object : EntityInsertAdapter<RecipientEntity>() {
      // The order of this column list fixes the placeholder numbers used in bind: placeholder 1 is
      // id and placeholder 14 is deletedAt.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `recipients` (`id`,`externalId`,`fio`,`address`,`apartment`,`phone`,`pensionCents`,`pmCents`,`serviceType`,`territory`,`department`,`notes`,`active`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes are 1-based and must follow the column list above. A new column has to
      // be added to the string and to this method in step, or values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: RecipientEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.externalId)
        statement.bindText(3, entity.fio)
        statement.bindText(4, entity.address)
        statement.bindText(5, entity.apartment)
        statement.bindText(6, entity.phone)
        // Both Cents fields are bound as 64-bit integers, so their values are stored unchanged
        // with no rounding.
        statement.bindLong(7, entity.pensionCents)
        statement.bindLong(8, entity.pmCents)
        statement.bindText(9, entity.serviceType)
        statement.bindText(10, entity.territory)
        statement.bindText(11, entity.department)
        statement.bindText(12, entity.notes)
        // SQLite has no boolean type, so active is written as 1 or 0. The read paths map any
        // non-zero value back to true.
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        // Reading into a local once lets the null check narrow it to Long for bindLong. A null
        // deletedAt is written as SQL NULL, which every active-only query requires.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpDeletedAt)
        }
      }
    }
    // UPDATE OR ABORT undoes only this statement on a constraint violation and raises an error.
    // When no row has the given id, the statement changes nothing and raises no error.
    this.__updateAdapterOfRecipientEntity = object :
        EntityDeleteOrUpdateAdapter<RecipientEntity>() {
      // Every column is rewritten, so the row ends up exactly matching the entity passed in; there
      // is no partial update of selected fields.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `recipients` SET `id` = ?,`externalId` = ?,`fio` = ?,`address` = ?,`apartment` = ?,`phone` = ?,`pensionCents` = ?,`pmCents` = ?,`serviceType` = ?,`territory` = ?,`department` = ?,`notes` = ?,`active` = ?,`deletedAt` = ? WHERE `id` = ?"

      // Placeholders 1 to 14 are bound as in the insert adapter. The id also fills SET `id` = ?,
      // and because it equals the WHERE value the key stays the same.
      protected override fun bind(statement: SQLiteStatement, entity: RecipientEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.externalId)
        statement.bindText(3, entity.fio)
        statement.bindText(4, entity.address)
        statement.bindText(5, entity.apartment)
        statement.bindText(6, entity.phone)
        statement.bindLong(7, entity.pensionCents)
        statement.bindLong(8, entity.pmCents)
        statement.bindText(9, entity.serviceType)
        statement.bindText(10, entity.territory)
        statement.bindText(11, entity.department)
        statement.bindText(12, entity.notes)
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpDeletedAt)
        }
        // Placeholder 15 is the WHERE id, so the row is located by the entity's own id. An entity
        // whose id is not in the table updates nothing.
        statement.bindText(15, entity.id)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, so the batch is atomic: if one
   * row throws, the transaction rolls back and none of the list remains. An empty list commits
   * with no rows inserted.
   */
  public override suspend fun insertAll(items: List<RecipientEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecipientEntity.insert(_connection, items)
  }

  /**
   * Runs in a writable transaction like insertAll. The count of changed rows that handle returns
   * is discarded, so the caller cannot tell whether any row matched.
   */
  public override suspend fun update(item: RecipientEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRecipientEntity.handle(_connection, item)
  }

  /**
   * Streams the live recipients linked to one worker through assignments, sorted by fio, and emits
   * a new list after each relevant change.
   */
  public override fun observeForWorker(workerId: String): Flow<List<RecipientEntity>> {
    // trimMargin removes the bar prefixes, which leaves blank lines and indentation that SQLite
    // ignores. The single ? takes the worker id.
    val _sql: String = """
        |
        |        SELECT DISTINCT r.* FROM recipients r
        |        INNER JOIN assignments a ON a.recipientId = r.id
        |        WHERE a.workerId = ?
        |          AND r.active = 1
        |          AND r.deletedAt IS NULL
        |        ORDER BY r.fio
        |        
        """.trimMargin()
    // Because both tables are listed, any committed write to recipients or to assignments reruns
    // the query. Reassigning a recipient therefore moves it into or out of the list. The false
    // flag runs each read outside a transaction.
    return createFlow(__db, false, arrayOf("recipients", "assignments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based, and this query has exactly one.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        // Indexes are looked up by name on the result, so they stay correct if r.* changes column
        // order. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // The list starts empty, so a worker with no matching assignments gets an empty list,
        // never null.
        val _result: MutableList<RecipientEntity> = mutableListOf()
        // DISTINCT has already removed join duplicates. For example, two assignment rows for the
        // same worker and recipient produce two identical r.* rows, and only one of them reaches
        // this loop.
        while (_stmt.step()) {
          val _item: RecipientEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          // The Long value is narrowed to Int before the non-zero test. The WHERE clause keeps
          // only rows where active equals 1, so every entity this method builds has active set to
          // true.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          // deletedAt is tested with isNull before it is read. In this query the filter guarantees
          // NULL, so the value is always null here.
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Arguments are positional and must stay in RecipientEntity's constructor order;
          // swapping two String fields would compile without error.
          _item = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
          _result.add(_item)
        }
        // This list is the value the Flow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Has the same shape as observeForWorker but filters assignments by departmentId. A recipient
   * appears once no matter how many of its assignments name that department.
   */
  public override fun observeForDepartment(departmentId: String): Flow<List<RecipientEntity>> {
    // The filter is on assignments.departmentId; the department column stored on the recipient
    // plays no part in which rows are returned.
    val _sql: String =
        "SELECT DISTINCT r.* FROM recipients r INNER JOIN assignments a ON a.recipientId = r.id WHERE a.departmentId = ? AND r.active = 1 AND r.deletedAt IS NULL ORDER BY r.fio"
    // Collectors get a first list once the query runs, then a new list after each committed change
    // to either table.
    return createFlow(__db, false, arrayOf("recipients", "assignments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the department id as text. An id that matches no assignment yields an empty list.
        _stmt.bindText(_argIndex, departmentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        // department is read from the recipient row and copied to the entity as stored,
        // independent of the departmentId used in the filter.
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<RecipientEntity> = mutableListOf()
        // Rows arrive already sorted by fio, and each step maps one recipient.
        while (_stmt.step()) {
          val _item: RecipientEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
          _result.add(_item)
        }
        // A new list is built on every rerun, so each emission holds new entity objects.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like the department query, with the same join and the same active and not-deleted
   * filter, but it is keyed on assignments.districtId.
   */
  public override fun observeForDistrict(districtId: String): Flow<List<RecipientEntity>> {
    val _sql: String =
        "SELECT DISTINCT r.* FROM recipients r INNER JOIN assignments a ON a.recipientId = r.id WHERE a.districtId = ? AND r.active = 1 AND r.deletedAt IS NULL ORDER BY r.fio"
    return createFlow(__db, false, arrayOf("recipients", "assignments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The parameter type is non-null, so the placeholder always receives text and is never
        // bound as NULL.
        _stmt.bindText(_argIndex, districtId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<RecipientEntity> = mutableListOf()
        // An empty result ends the loop at once and emits an empty list.
        while (_stmt.step()) {
          val _item: RecipientEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          // For example, a stored active of 1 gives _tmp 1 and then true. A 0 would give false,
          // but the filter never lets such a row through.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
          _result.add(_item)
        }
        // The statement is still closed in the finally block after this value is produced.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every live recipient without the assignments join, so only changes to recipients trigger
   * a rerun.
   */
  public override fun observeAllActive(): Flow<List<RecipientEntity>> {
    // Uses the same SQL as getActive; this method keeps emitting, while getActive reads once.
    val _sql: String =
        "SELECT * FROM recipients WHERE active = 1 AND deletedAt IS NULL ORDER BY fio"
    // Only recipients is watched, so writes to assignments do not produce a new list from this
    // Flow.
    return createFlow(__db, false, arrayOf("recipients")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are no placeholders here, so column lookup follows directly after prepare.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<RecipientEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecipientEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          // For live rows this is always 1, which maps to true.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
          _result.add(_item)
        }
        // Rows are in fio order, which matches the order of the ORDER BY clause.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes a one-time snapshot of the same rows as observeAllActive, for callers that need a single
   * list rather than a stream.
   */
  public override suspend fun getActive(): List<RecipientEntity> {
    val _sql: String =
        "SELECT * FROM recipients WHERE active = 1 AND deletedAt IS NULL ORDER BY fio"
    // The flags ask for a read-only connection with no transaction. Every read below uses the same
    // flags.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Every live row is loaded into memory before the method returns.
        val _result: MutableList<RecipientEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecipientEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
          _result.add(_item)
        }
        // The list is returned after the finally block closes the statement.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one recipient by id with no active or deletedAt filter, so inactive and soft-deleted
   * rows are returned too.
   */
  public override suspend fun getById(id: String): RecipientEntity? {
    // The code reads only the first row that step produces, whether or not more rows share the id.
    val _sql: String = "SELECT * FROM recipients WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Declared without a value, so each branch below must assign it exactly once.
        val _result: RecipientEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          // Unlike the filtered queries, active can be 0 here, which gives false.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
        } else {
          // A missing id gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in recipients, including inactive and soft-deleted ones.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM recipients"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields exactly one row, so the else branch only guards against a
        // statement that returns none.
        if (_stmt.step()) {
          // The Long count is narrowed with toInt, which keeps only the low 32 bits. Counts up to
          // Int.MAX_VALUE pass through unchanged.
          _result = _stmt.getLong(0).toInt()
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
   * Counts rows with the given externalId in every state, deleted included. A result above 0 means
   * the value is already present.
   */
  public override suspend fun countByExternalId(externalId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM recipients WHERE externalId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Equality on text is exact unless the column declares its own collation, so values that
        // differ only in case count as different.
        _stmt.bindText(_argIndex, externalId)
        val _result: Int
        if (_stmt.step()) {
          // The count can be greater than 1, because nothing in this query requires externalId to
          // be unique.
          _result = _stmt.getLong(0).toInt()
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
   * Returns every row, live or not. The query has no ORDER BY, so the order is whatever SQLite
   * produces, and callers must not rely on it.
   */
  public override suspend fun getAllIncludingDeleted(): List<RecipientEntity> {
    val _sql: String = "SELECT * FROM recipients"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfApartment: Int = getColumnIndexOrThrow(_stmt, "apartment")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfPensionCents: Int = getColumnIndexOrThrow(_stmt, "pensionCents")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // Each row is mapped the same way as in the filtered reads, so active and deletedAt come
        // back exactly as stored.
        val _result: MutableList<RecipientEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecipientEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpApartment: String
          _tmpApartment = _stmt.getText(_columnIndexOfApartment)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpPensionCents: Long
          _tmpPensionCents = _stmt.getLong(_columnIndexOfPensionCents)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            // Present only for soft-deleted rows; live rows take the null branch above.
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = RecipientEntity(_tmpId,_tmpExternalId,_tmpFio,_tmpAddress,_tmpApartment,_tmpPhone,_tmpPensionCents,_tmpPmCents,_tmpServiceType,_tmpTerritory,_tmpDepartment,_tmpNotes,_tmpActive,_tmpDeletedAt)
          _result.add(_item)
        }
        // An empty table gives an empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports which type converter classes this DAO needs.
   */
  public companion object {
    /**
     * The list is empty because every field maps directly to text, an integer, or a 0/1 integer
     * for Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
