/*
 * Implements the assignment queries on a RoomDatabase by preparing and stepping SQLite statements
 * directly. One-off reads go through performSuspending as read-only work outside a transaction.
 * insertAll, update and deleteForRecipient run inside a transaction. The two observe methods go
 * through createFlow, which re-runs the query and emits a new result whenever the assignments
 * table changes. Each row becomes an AssignmentEntity: columns are looked up by name, and SQL NULL
 * maps to Kotlin null for the four optional fields. The insert and update adapters are built once
 * in init and reused by every call.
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
import ru.calvelio.social.data.db.entity.AssignmentEntity

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "LocalVariableType", "PrivatePropertyName", "PropertyName", "PackageName", "ClassName")
public class AssignmentDao_Impl(
  __db: RoomDatabase,
) : AssignmentDao {
  /**
   * Source of connections for every query, flow and write in this class.
   */
  private val __db: RoomDatabase

  /**
   * Writes each entity with INSERT OR REPLACE, so an entity whose key already exists replaces the
   * old row instead of raising a conflict.
   */
  private val __insertAdapterOfAssignmentEntity: EntityInsertAdapter<AssignmentEntity>

  /**
   * Used only by update; it targets the row whose id equals entity.id.
   */
  private val __updateAdapterOfAssignmentEntity: EntityDeleteOrUpdateAdapter<AssignmentEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfAssignmentEntity = object : EntityInsertAdapter<AssignmentEntity>() {
      // Ids are "<recipientId>_<workerId>", so inserting the same pair again replaces its row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `assignments` (`id`,`recipientId`,`workerId`,`startDate`,`endDate`,`type`,`reason`,`departmentId`,`districtId`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Binds parameters 1 to 9 in the column order of the INSERT. The nullable fields go through
      // bindNull when null, because bindText takes a non-null String.
      protected override fun bind(statement: SQLiteStatement, entity: AssignmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.recipientId)
        statement.bindText(3, entity.workerId)
        statement.bindText(4, entity.startDate)
        val _tmpEndDate: String? = entity.endDate
        if (_tmpEndDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEndDate)
        }
        statement.bindText(6, entity.type)
        val _tmpReason: String? = entity.reason
        if (_tmpReason == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpReason)
        }
        val _tmpDepartmentId: String? = entity.departmentId
        if (_tmpDepartmentId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpDepartmentId)
        }
        val _tmpDistrictId: String? = entity.districtId
        if (_tmpDistrictId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDistrictId)
        }
      }
    }
    // UPDATE OR ABORT makes a constraint violation abort the statement, and the error surfaces
    // from update. If no row has the given id, nothing changes and no error is raised.
    this.__updateAdapterOfAssignmentEntity = object : EntityDeleteOrUpdateAdapter<AssignmentEntity>() {
      // The last parameter is the WHERE key, taken from the same entity.id as parameter 1.
      protected override fun createQuery(): String = "UPDATE OR ABORT `assignments` SET `id` = ?,`recipientId` = ?,`workerId` = ?,`startDate` = ?,`endDate` = ?,`type` = ?,`reason` = ?,`departmentId` = ?,`districtId` = ? WHERE `id` = ?"

      // Parameters 1 to 9 set every column, id included, so the update overwrites the whole row
      // with the entity's current values.
      protected override fun bind(statement: SQLiteStatement, entity: AssignmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.recipientId)
        statement.bindText(3, entity.workerId)
        statement.bindText(4, entity.startDate)
        val _tmpEndDate: String? = entity.endDate
        if (_tmpEndDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEndDate)
        }
        statement.bindText(6, entity.type)
        val _tmpReason: String? = entity.reason
        if (_tmpReason == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpReason)
        }
        val _tmpDepartmentId: String? = entity.departmentId
        if (_tmpDepartmentId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpDepartmentId)
        }
        val _tmpDistrictId: String? = entity.districtId
        if (_tmpDistrictId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDistrictId)
        }
        // The row is found by entity.id. Changing recipientId or workerId through update therefore
        // keeps the row's existing id.
        statement.bindText(10, entity.id)
      }
    }
  }

  /**
   * Ids of the recipients this worker serves as a substitute. An id can repeat.
   */
  public override fun observeSubstituteRecipientIds(workerId: String): Flow<List<String>> {
    // Only rows whose type equals 'SUBSTITUTE' exactly are returned; SQLite compares text
    // case-sensitively by default.
    val _sql: String = "SELECT recipientId FROM assignments WHERE workerId = ? AND type = 'SUBSTITUTE'"
    // The false argument means no transaction. Listing assignments as the watched table makes any
    // write to it re-run the query and emit a new list.
    return createFlow(__db, false, arrayOf("assignments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        val _result: MutableList<String> = mutableListOf()
        // One string per matching row. A worker with no substitute rows gets an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits null while the pair has no assignment.
   */
  public override fun observeForWorkerRecipient(recipientId: String, workerId: String): Flow<AssignmentEntity?> {
    val _sql: String = "SELECT * FROM assignments WHERE recipientId = ? AND workerId = ? LIMIT 1"
    // The flow watches only assignments, so the emitted entity is reloaded after any assignment
    // write, including writes to other pairs.
    return createFlow(__db, false, arrayOf("assignments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        _argIndex = 2
        _stmt.bindText(_argIndex, workerId)
        // SELECT * returns columns in table order, so each index is looked up by name.
        // getColumnIndexOrThrow throws if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _result: AssignmentEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReason: String?
          if (_stmt.isNull(_columnIndexOfReason)) {
            _tmpReason = null
          } else {
            _tmpReason = _stmt.getText(_columnIndexOfReason)
          }
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpDistrictId: String?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          }
          // Constructor arguments follow the entity's order: id, recipientId, workerId, startDate,
          // endDate, type, reason, departmentId, districtId.
          _result = AssignmentEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpStartDate,_tmpEndDate,_tmpType,_tmpReason,_tmpDepartmentId,_tmpDistrictId)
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
   * Counts live recipients only, each once however many assignments it has.
   */
  public override suspend fun countRecipientsForWorker(workerId: String): Int {
    // Example: rows (A, w), (A, w) and (B, w), where B has active = 0, give 1. A is counted once
    // and B is removed by the WHERE clause. Assignments whose recipientId has no recipients row
    // drop out of the INNER JOIN.
    val _sql: String = "SELECT COUNT(DISTINCT a.recipientId) FROM assignments a INNER JOIN recipients r ON r.id = a.recipientId WHERE a.workerId = ? AND r.active = 1 AND r.deletedAt IS NULL"
    // The true, false arguments mean read-only with no transaction. The count is taken once, so
    // later changes to assignments or recipients need a new call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, workerId)
        val _result: Int
        // COUNT returns one row even when nothing matches, so a worker with no assignments gets 0
        // from the column. toInt keeps only the low 32 bits of the Long.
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
   * Returns every row with no filter or ORDER BY, so the order is whatever SQLite yields. An empty
   * table gives an empty list.
   */
  public override suspend fun getAll(): List<AssignmentEntity> {
    val _sql: String = "SELECT * FROM assignments"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _result: MutableList<AssignmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssignmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReason: String?
          if (_stmt.isNull(_columnIndexOfReason)) {
            _tmpReason = null
          } else {
            _tmpReason = _stmt.getText(_columnIndexOfReason)
          }
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpDistrictId: String?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          }
          _item = AssignmentEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpStartDate,_tmpEndDate,_tmpType,_tmpReason,_tmpDepartmentId,_tmpDistrictId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The whole list is written in one transaction.
   */
  public override suspend fun insertAll(items: List<AssignmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAssignmentEntity.insert(_connection, items)
  }

  /**
   * startDate is a text column, so rows are ordered by string comparison. Rows with equal
   * startDate come back in no fixed order.
   */
  public override suspend fun getForRecipient(recipientId: String): List<AssignmentEntity> {
    val _sql: String = "SELECT * FROM assignments WHERE recipientId = ? ORDER BY startDate"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfWorkerId: Int = getColumnIndexOrThrow(_stmt, "workerId")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _result: MutableList<AssignmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssignmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpWorkerId: String
          _tmpWorkerId = _stmt.getText(_columnIndexOfWorkerId)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReason: String?
          if (_stmt.isNull(_columnIndexOfReason)) {
            _tmpReason = null
          } else {
            _tmpReason = _stmt.getText(_columnIndexOfReason)
          }
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpDistrictId: String?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          }
          _item = AssignmentEntity(_tmpId,_tmpRecipientId,_tmpWorkerId,_tmpStartDate,_tmpEndDate,_tmpType,_tmpReason,_tmpDepartmentId,_tmpDistrictId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in its own transaction. handle executes the update for this one entity, and a zero row
   * count (no such id) is not reported to the caller.
   */
  public override suspend fun update(item: AssignmentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAssignmentEntity.handle(_connection, item)
  }

  /**
   * Deletes every assignment of the recipient in one statement inside a transaction. A recipient
   * with no rows is not an error.
   */
  public override suspend fun deleteForRecipient(recipientId: String): Unit {
    val _sql: String = "DELETE FROM assignments WHERE recipientId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipientId)
        // step() executes the DELETE. A DELETE produces no result rows, so its return value is not
        // used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: every column is text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
