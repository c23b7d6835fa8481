/*
 * Implements WorkerDao against a `workers` table of six columns through Room's SQLite driver API.
 * Writes use two statement adapters that are built once in init and kept in fields: an INSERT OR
 * REPLACE adapter and an UPDATE OR ABORT adapter keyed by id. Each read prepares a statement on a
 * connection supplied by performSuspending or createFlow, binds its arguments, and looks up the
 * column indexes by name. It then maps every row into a WorkerEntity and closes the statement in a
 * finally block. The observe methods return Flows that createFlow runs again whenever one of the
 * tables it lists is invalidated.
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
import ru.calvelio.social.data.db.entity.WorkerEntity

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "LocalVariableType", "PrivatePropertyName", "PropertyName", "PackageName", "ClassName")
public class WorkerDao_Impl(
  __db: RoomDatabase,
) : WorkerDao {
  /**
   * The single database that every adapter, query and Flow in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter shared by insert and insertAll; with INSERT OR REPLACE, a row whose key
   * conflicts with an existing one replaces that row instead of failing, so inserting an existing
   * id acts as an overwrite.
   */
  private val __insertAdapterOfWorkerEntity: EntityInsertAdapter<WorkerEntity>

  /**
   * Update adapter used by update; OR ABORT makes a constraint failure abort the statement, and an
   * entity whose id matches no row changes nothing.
   */
  private val __updateAdapterOfWorkerEntity: EntityDeleteOrUpdateAdapter<WorkerEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfWorkerEntity = object : EntityInsertAdapter<WorkerEntity>() {
      // The six placeholders follow the column list order, so bind indexes 1 to 6 in bind below
      // must stay aligned with it if a column is added or reordered.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `workers` (`id`,`fio`,`active`,`departmentId`,`position`,`phone`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WorkerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.fio)
        // The Boolean is stored as an integer, true as 1 and false as 0; the readers treat any
        // nonzero value as true, and the observe queries keep only rows with active = 1.
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpDepartmentId: String? = entity.departmentId
        // Nullable fields are bound as SQL NULL rather than as text, which matters because the
        // department and district queries compare departmentId with = and never match NULL.
        if (_tmpDepartmentId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDepartmentId)
        }
        val _tmpPosition: String? = entity.position
        if (_tmpPosition == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPosition)
        }
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPhone)
        }
      }
    }
    this.__updateAdapterOfWorkerEntity = object : EntityDeleteOrUpdateAdapter<WorkerEntity>() {
      // Seven placeholders: 1 to 6 carry the new values and 7 is the WHERE key, so a row is
      // located by the entity's own id.
      protected override fun createQuery(): String = "UPDATE OR ABORT `workers` SET `id` = ?,`fio` = ?,`active` = ?,`departmentId` = ?,`position` = ?,`phone` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WorkerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.fio)
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpDepartmentId: String? = entity.departmentId
        if (_tmpDepartmentId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDepartmentId)
        }
        val _tmpPosition: String? = entity.position
        if (_tmpPosition == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPosition)
        }
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPhone)
        }
        // The same entity.id fills both SET id and WHERE id, so an update always rewrites a row
        // with its unchanged id and cannot move a row to a new key.
        statement.bindText(7, entity.id)
      }
    }
  }

  /**
   * The flags request a writable connection and a transaction, so all items in the list are
   * written within one transaction rather than one transaction per row.
   */
  public override suspend fun insertAll(items: List<WorkerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkerEntity.insert(_connection, items)
  }

  public override suspend fun insert(item: WorkerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkerEntity.insert(_connection, item)
  }

  /**
   * handle returns the number of affected rows, but it is dropped here, so callers cannot tell
   * whether the id existed.
   */
  public override suspend fun update(item: WorkerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfWorkerEntity.handle(_connection, item)
  }

  public override fun observeAll(): Flow<List<WorkerEntity>> {
    // Only active workers are returned, sorted by fio; inactive ones stay reachable through
    // getById, getAllList and findFirstByFio.
    val _sql: String = "SELECT * FROM workers WHERE active = 1 ORDER BY fio"
    // The listed table name registers the Flow for invalidation, so any write to `workers`
    // (including the insert, update and delete methods here) makes the block run again and emit a
    // fresh list.
    return createFlow(__db, false, arrayOf("workers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, before stepping, and
        // getColumnIndexOrThrow throws if the result lacks a column, for example after a schema
        // rename.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<WorkerEntity> = mutableListOf()
        // Each step advances to the next row and returns false after the last one, so an empty
        // table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: WorkerEntity
          val _tmpId: String
          // id and fio are read without a null check, which relies on these columns never holding
          // NULL.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpPosition: String?
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null
          } else {
            _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          // The arguments are positional, so their order must match WorkerEntity's constructor
          // parameters.
          _item = WorkerEntity(_tmpId,_tmpFio,_tmpActive,_tmpDepartmentId,_tmpPosition,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when mapping throws, so a failed run does not leave it open
        // on the connection.
        _stmt.close()
      }
    }
  }

  public override fun observeForDepartment(departmentId: String): Flow<List<WorkerEntity>> {
    // Workers with a NULL departmentId never match, because NULL = ? is not true in SQL.
    val _sql: String = "SELECT * FROM workers WHERE active = 1 AND departmentId = ? ORDER BY fio"
    return createFlow(__db, false, arrayOf("workers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite argument indexes start at 1, so the single departmentId argument takes index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, departmentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<WorkerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpPosition: String?
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null
          } else {
            _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _item = WorkerEntity(_tmpId,_tmpFio,_tmpActive,_tmpDepartmentId,_tmpPosition,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeForDistrict(districtId: String): Flow<List<WorkerEntity>> {
    // The inner join drops workers that have no department or whose departmentId matches no
    // department row; selecting w.* keeps `id` and the other names pointing to worker columns
    // rather than clashing with d.id.
    val _sql: String =
        "SELECT w.* FROM workers w INNER JOIN departments d ON d.id = w.departmentId WHERE w.active = 1 AND d.districtId = ? ORDER BY w.fio"
    // Both tables are watched, so moving a department to another district re-emits the list even
    // when no worker row changes.
    return createFlow(__db, false, arrayOf("workers", "departments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, districtId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<WorkerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpPosition: String?
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null
          } else {
            _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _item = WorkerEntity(_tmpId,_tmpFio,_tmpActive,_tmpDepartmentId,_tmpPosition,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): WorkerEntity? {
    val _sql: String = "SELECT * FROM workers WHERE id = ?"
    // Read-only connection with no transaction, unlike the writes, which open one.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: WorkerEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpPosition: String?
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null
          } else {
            _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _result = WorkerEntity(_tmpId,_tmpFio,_tmpActive,_tmpDepartmentId,_tmpPosition,_tmpPhone)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    // Counts every row, inactive ones included, unlike the observe queries.
    val _sql: String = "SELECT COUNT(*) FROM workers"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) arrives in column 0 as a Long and is narrowed to Int; if there is no row, the
        // result is 0.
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

  public override suspend fun getAllList(): List<WorkerEntity> {
    // Returns every worker, active or not, sorted by fio.
    val _sql: String = "SELECT * FROM workers ORDER BY fio"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: MutableList<WorkerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpPosition: String?
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null
          } else {
            _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _item = WorkerEntity(_tmpId,_tmpFio,_tmpActive,_tmpDepartmentId,_tmpPosition,_tmpPhone)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findFirstByFio(query: String): WorkerEntity? {
    // The query string goes to LIKE as is, so the caller supplies any wildcards: "Pet%" matches
    // fio values starting with Pet, while "Pet" alone needs the whole value to match; SQLite's
    // LIKE ignores case only for ASCII letters. ORDER BY with LIMIT 1 picks the alphabetically
    // first match.
    val _sql: String = "SELECT * FROM workers WHERE fio LIKE ? ORDER BY fio LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFio: Int = getColumnIndexOrThrow(_stmt, "fio")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfDepartmentId: Int = getColumnIndexOrThrow(_stmt, "departmentId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _result: WorkerEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFio: String
          _tmpFio = _stmt.getText(_columnIndexOfFio)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpDepartmentId: String?
          if (_stmt.isNull(_columnIndexOfDepartmentId)) {
            _tmpDepartmentId = null
          } else {
            _tmpDepartmentId = _stmt.getText(_columnIndexOfDepartmentId)
          }
          val _tmpPosition: String?
          if (_stmt.isNull(_columnIndexOfPosition)) {
            _tmpPosition = null
          } else {
            _tmpPosition = _stmt.getText(_columnIndexOfPosition)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          _result = WorkerEntity(_tmpId,_tmpFio,_tmpActive,_tmpDepartmentId,_tmpPosition,_tmpPhone)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit {
    // Deleting an id that does not exist removes nothing and raises no error.
    val _sql: String = "DELETE FROM workers WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE; its Boolean result has no meaning for a statement that
        // returns no rows, so it is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to SQLite text or integer without a
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
