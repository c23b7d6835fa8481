/*
 * Implements DepartmentDao on a RoomDatabase by preparing SQLite statements against the
 * departments table. observeAll and observeForDistrict return flows from createFlow, which re-run
 * their query whenever departments changes. getAll, getById and count read once through
 * performSuspending in read-only mode. insertAll writes the whole list in one transaction through
 * an INSERT OR REPLACE adapter built in init. Every read maps rows to DepartmentEntity the same
 * way, turning the integer active column back into a Boolean, and every list query sorts by name.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.DepartmentEntity

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "LocalVariableType", "PrivatePropertyName", "PropertyName", "PackageName", "ClassName")
public class DepartmentDao_Impl(
  __db: RoomDatabase,
) : DepartmentDao {
  private val __db: RoomDatabase

  /**
   * Shared by all insertAll calls. A department whose id already exists is replaced as a whole
   * row, including its createdAt.
   */
  private val __insertAdapterOfDepartmentEntity: EntityInsertAdapter<DepartmentEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDepartmentEntity = object : EntityInsertAdapter<DepartmentEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `departments` (`id`,`districtId`,`name`,`active`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      // Parameter numbers must match the INSERT column list: id, districtId, name, active,
      // createdAt, updatedAt.
      protected override fun bind(statement: SQLiteStatement, entity: DepartmentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.districtId)
        statement.bindText(3, entity.name)
        // SQLite has no boolean type, so active is stored as 1 for true and 0 for false.
        val _tmpActive: Int = if (entity.active) 1 else 0
        statement.bindLong(4, _tmpActive.toLong())
        // Both timestamps are written as raw Long values with no conversion, and read back the
        // same way.
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  public override fun observeAll(): Flow<List<DepartmentEntity>> {
    val _sql: String = "SELECT * FROM departments ORDER BY name"
    // Runs outside a transaction. Any write to departments re-runs the query and emits the full
    // sorted list again, inactive departments included.
    return createFlow(__db, false, arrayOf("departments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name once per query run and reused for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<DepartmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DepartmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDistrictId: String
          _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true, so only 0 means inactive.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments follow the constructor order: id, districtId, name, active, createdAt,
          // updatedAt.
          _item = DepartmentEntity(_tmpId,_tmpDistrictId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<DepartmentEntity> {
    // Same query as observeAll but read once. Departments with the same name come back in no fixed
    // order.
    val _sql: String = "SELECT * FROM departments ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<DepartmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DepartmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDistrictId: String
          _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = DepartmentEntity(_tmpId,_tmpDistrictId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks the department up by id and reads at most the first row.
   */
  public override suspend fun getById(id: String): DepartmentEntity? {
    val _sql: String = "SELECT * FROM departments WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: DepartmentEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDistrictId: String
          _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = DepartmentEntity(_tmpId,_tmpDistrictId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Lists one district's departments, active or not, sorted by name. An unknown districtId emits
   * an empty list.
   */
  public override fun observeForDistrict(districtId: String): Flow<List<DepartmentEntity>> {
    val _sql: String = "SELECT * FROM departments WHERE districtId = ? ORDER BY name"
    return createFlow(__db, false, arrayOf("departments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, districtId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<DepartmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DepartmentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDistrictId: String
          _tmpDistrictId = _stmt.getText(_columnIndexOfDistrictId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = DepartmentEntity(_tmpId,_tmpDistrictId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The true third argument wraps the batch in a transaction, so an error on any item leaves none
   * of the list written. An empty list writes nothing.
   */
  public override suspend fun insertAll(items: List<DepartmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDepartmentEntity.insert(_connection, items)
  }

  /**
   * Counts every department row, whether active or not.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM departments"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, so an empty table gives 0 from the column. toInt keeps
        // the low 32 bits of the Long.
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

  public companion object {
    /**
     * No type converters are needed: every column is text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
