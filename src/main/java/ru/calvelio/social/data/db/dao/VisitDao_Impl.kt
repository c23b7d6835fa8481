/*
 * Stores and reads VisitEntity rows of the visits table through one RoomDatabase. Writes go
 * through two adapters built once in init. Insert replaces a row by id, and update rewrites every
 * column of the row whose id matches. Each read prepares one SQL statement on a connection that
 * performSuspending or createFlow supplies, binds its arguments by 1-based position, maps every
 * result row into a VisitEntity in the same way, and closes the statement in finally. A visit
 * counts as live while deletedAt is NULL; most reads filter on that, while getById, getAll and
 * count also see soft-deleted rows.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.VisitEntity

/**
 * Implements VisitDao against the database passed in. No field holds query results, so every call
 * reads the table afresh.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "LocalVariableType", "PrivatePropertyName", "PropertyName", "PackageName", "ClassName")
public class VisitDao_Impl(
  __db: RoomDatabase,
) : VisitDao {
  /**
   * The single database that every method reads and writes through; the adapters get a connection
   * per call instead of holding one.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insert; its column list and its bind positions must stay in the same order.
   */
  private val __insertAdapterOfVisitEntity: EntityInsertAdapter<VisitEntity>

  /**
   * Used only by update; it rewrites all seven columns of the matching row, not just the changed
   * ones.
   */
  private val __updateAdapterOfVisitEntity: EntityDeleteOrUpdateAdapter<VisitEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfVisitEntity = object : EntityInsertAdapter<VisitEntity>() {
      // A row with the same id is deleted and this one inserted in its place.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `visits` (`id`,`recipientId`,`workerId`,`serviceDate`,`createdAt`,`updatedAt`,`deletedAt`) VALUES (?,?,?,?,?,?,?)"

      // Binds the seven VALUES placeholders in the column order of the INSERT text; a shifted
      // position would store a value in the wrong column rather than fail on the missing one.
      protected override fun bind(statement: SQLiteStatement, entity: VisitEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.recipientId)
        statement.bindText(3, entity.workerId)
        statement.bindText(4, entity.serviceDate)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        // A null deletedAt is bound as SQL NULL, so the stored visit is live and passes the
        // deletedAt IS NULL filters of the reads.
        if (_tmpDeletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDeletedAt)
        }
      }
    }
    this.__updateAdapterOfVisitEntity = object : EntityDeleteOrUpdateAdapter<VisitEntity>() {
      // The last parameter is the WHERE key, taken from the same entity.id as parameter 1.
      protected override fun createQuery(): String = "UPDATE OR ABORT `visits` SET `id` = ?,`recipientId` = ?,`workerId` = ?,`serviceDate` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ? WHERE `id` = ?"

      // Positions 1 to 7 match the SET list and are bound exactly as in the insert adapter; only
      // position 8 is extra.
      protected override fun bind(statement: SQLiteStatement, entity: VisitEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.recipientId)
        statement.bindText(3, entity.workerId)
        statement.bindText(4, entity.serviceDate)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDeletedAt)
        }
        // The id column is therefore rewritten with its own value. An entity whose id has no row
        // updates nothing and raises no error.
        statement.bindText(8, entity.id)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so the delete-then-insert of a
   * replaced id is applied as one unit.
   */
  public override suspend fun insert(item: VisitEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVisitEntity.insert(_connection, item)
  }

  /**
   * Live visits of the recipient, newest serviceDate first; emits again on every change to visits.
   */
  public override fun observeForRecipient(recipientId: String): Flow<List<VisitEntity>> {
    // A soft delete that sets deletedAt removes the visit from the next emission, because the
    // filter is applied on every re-run.
    val _sql: String = "SELECT * FROM visits WHERE recipientId = ? AND deletedAt IS NULL ORDER BY serviceDate DESC"
    // createFlow runs this block again after each change to the tables named here, outside a
    // transaction (false). A query that also read another table would need that table added to
    // refresh on its changes.
    return createFlow(__db, false, arrayOf("visits")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally closes the prepared statement on every path, including when a column lookup or
      // a read throws.
      try {
        var _argIndex: Int = 1
        // Parameter indices start at 1, which is the first ? in the SQL.
        _stmt.bindText(_argIndex, recipientId)
        // Columns are found by name, so the column order of SELECT * does not matter; a missing
        // column throws instead of returning misread data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<VisitEntity> = mutableListOf()
        // step returns true once per row and false after the last one, so no matching visits give
        // an empty list, never null.
        while (_stmt.step()) {
          val _item: VisitEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // isNull is checked first because SQLite reads a NULL integer as 0. Without the check, a
          // live visit would come back with deletedAt = 0 instead of null.
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Arguments are positional, so this order must follow the VisitEntity constructor
          // parameters.
          _item = VisitEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpServiceDate,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No deletedAt filter, so a soft-deleted visit is still found by its id.
   */
  public override suspend fun getById(id: String): VisitEntity? {
    val _sql: String = "SELECT * FROM visits WHERE id = ?"
    // Read-only (true) and outside a transaction (false). An unknown id gives null, not an
    // exception.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        // step is called once, so only the first matching row is read.
        val _result: VisitEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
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
          _result = VisitEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpServiceDate,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * monthPattern is a LIKE pattern on the ISO serviceDate, e.g. "2025-03-%".
   */
  public override suspend fun getForRecipientMonth(recipientId: String, monthPattern: String): List<VisitEntity> {
    // There is no ORDER BY, so rows come in whatever order SQLite returns; a caller that needs
    // order must sort.
    val _sql: String = "SELECT * FROM visits WHERE recipientId = ? AND deletedAt IS NULL AND serviceDate LIKE ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        // The pattern binds to the second ?, the LIKE operand; recipientId must stay first.
        _argIndex = 2
        // The pattern is bound as given: % and _ inside it act as LIKE wildcards, and a value with
        // no % matches only an equal serviceDate.
        _stmt.bindText(_argIndex, monthPattern)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<VisitEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VisitEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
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
          _item = VisitEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpServiceDate,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Narrows getForRecipientMonth to one worker, also unordered. The three values bind in SQL
   * order: workerId at 1, recipientId at 2, monthPattern at 3.
   */
  public override suspend fun getForWorkerRecipientMonth(workerId: String, recipientId: String, monthPattern: String): List<VisitEntity> {
    val _sql: String = "SELECT * FROM visits WHERE workerId = ? AND recipientId = ? AND deletedAt IS NULL AND serviceDate LIKE ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, recipientId)
        _argIndex = 3
        _stmt.bindText(_argIndex, monthPattern)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<VisitEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VisitEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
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
          _item = VisitEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpServiceDate,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only a live visit is returned, so a soft-deleted visit of that day is never reused.
   */
  public override suspend fun findVisit(recipientId: String, workerId: String, serviceDate: String): VisitEntity? {
    // With LIMIT 1 and no ORDER BY, any one of several live visits that share recipient, worker
    // and date may be returned.
    val _sql: String = "SELECT * FROM visits WHERE recipientId = ? AND workerId = ? AND serviceDate = ? AND deletedAt IS NULL LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        _argIndex = 2
        _stmt.bindText(_argIndex, workerId)
        _argIndex = 3
        // serviceDate is compared by exact text equality, so it must use the same string form as
        // the stored dates.
        _stmt.bindText(_argIndex, serviceDate)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: VisitEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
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
          _result = VisitEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpServiceDate,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row, soft-deleted ones too. Rows are ordered by serviceDate compared as text,
   * which matches date order for ISO strings.
   */
  public override suspend fun getAll(): List<VisitEntity> {
    // Takes no parameters, so nothing is bound before the column lookups.
    val _sql: String = "SELECT * FROM visits ORDER BY serviceDate ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfServiceDate: Int = getColumnIndexOrThrow(_stmt, "serviceDate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<VisitEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VisitEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpServiceDate: String
          _tmpServiceDate = _stmt.getText(_columnIndexOfServiceDate)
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
          _item = VisitEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpServiceDate,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts only live visits. For example, a worker with three rows, one of them soft-deleted,
   * gives 2 here, while count includes all three.
   */
  public override suspend fun countForWorker(workerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM visits WHERE workerId = ? AND deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT(*) yields one row with one column; it is read at index 0 as a Long and narrowed
          // to Int.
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
   * A write inside a transaction. Under OR ABORT, a constraint conflict undoes this statement's
   * changes and raises an error.
   */
  public override suspend fun update(item: VisitEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfVisitEntity.handle(_connection, item)
  }

  /**
   * A hard delete; an unknown id deletes nothing and does not throw.
   */
  public override suspend fun deleteById(id: String): Unit {
    // Removes the row outright, unlike a soft delete through update. The visit then also
    // disappears from getById, getAll and count.
    val _sql: String = "DELETE FROM visits WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE; it returns no rows, so its result is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row, soft-deleted ones included.
   */
  public override suspend fun count(): Int {
    // Takes no parameters; the result is read from column 0 of the one COUNT row, as in
    // countForWorker.
    val _sql: String = "SELECT COUNT(*) FROM visits"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
   * Holds only the converter list and carries no instance state.
   */
  public companion object {
    /**
     * No type converters are needed: every column is text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
