/*
 * Reads and writes the districts table through prepared SQLite statements on a RoomDatabase.
 * observeAll is a flow from createFlow that re-runs its query whenever districts changes. getAll,
 * getById and count are one-shot read-only calls through performSuspending. insertAll writes a
 * list in one transaction using the INSERT OR REPLACE adapter built in init. Rows map to
 * DistrictEntity with active stored as 1 or 0, and list results are sorted by name.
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
import ru.calvelio.social.data.db.entity.DistrictEntity

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "LocalVariableType", "PrivatePropertyName", "PropertyName", "PackageName", "ClassName")
public class DistrictDao_Impl(
  __db: RoomDatabase,
) : DistrictDao {
  private val __db: RoomDatabase

  /**
   * Reused by every insertAll. A district whose id already exists is replaced by the new row as a
   * whole.
   */
  private val __insertAdapterOfDistrictEntity: EntityInsertAdapter<DistrictEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDistrictEntity = object : EntityInsertAdapter<DistrictEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `districts` (`id`,`name`,`active`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?)"

      // Parameter numbers follow the INSERT column order: id, name, active, createdAt, updatedAt.
      protected override fun bind(statement: SQLiteStatement, entity: DistrictEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // active is written as 1 or 0 because SQLite stores booleans as integers.
        val _tmpActive: Int = if (entity.active) 1 else 0
        statement.bindLong(3, _tmpActive.toLong())
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
      }
    }
  }

  public override fun observeAll(): Flow<List<DistrictEntity>> {
    val _sql: String = "SELECT * FROM districts ORDER BY name"
    // Emits the full list again after any write to districts, and the list includes inactive
    // districts.
    return createFlow(__db, false, arrayOf("districts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<DistrictEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DistrictEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          // Any non-zero integer reads back as true, so only 0 means inactive.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments follow the constructor order: id, name, active, createdAt, updatedAt.
          _item = DistrictEntity(_tmpId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<DistrictEntity> {
    // Same query as observeAll, read once. Equal names come back in no fixed order.
    val _sql: String = "SELECT * FROM districts ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<DistrictEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DistrictEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          _item = DistrictEntity(_tmpId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no district has this id; only the first matching row is read.
   */
  public override suspend fun getById(id: String): DistrictEntity? {
    val _sql: String = "SELECT * FROM districts WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: DistrictEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          _result = DistrictEntity(_tmpId,_tmpName,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt)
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
   * The whole list is inserted in one transaction, so an error on one item leaves none of them
   * written.
   */
  public override suspend fun insertAll(items: List<DistrictEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDistrictEntity.insert(_connection, items)
  }

  /**
   * Counts all district rows, inactive ones included. COUNT(*) always gives one row, and toInt
   * keeps the low 32 bits.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM districts"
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

  public companion object {
    /**
     * No type converters are needed: every column is text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
