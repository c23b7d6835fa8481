/*
 * Keeps settings in a single app_settings row. insert writes through an OR REPLACE adapter inside
 * a write transaction, and observe and get both read only the row with id 1. observe re-runs its
 * query whenever app_settings changes, while get reads once on a read-only connection. Both map
 * the row by resolving column positions by name and return null when the row is absent.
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
import ru.calvelio.social.data.db.entity.AppSettingsEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
class SettingsDao_Impl(
  __db: RoomDatabase,
) : SettingsDao {
  private val __db: RoomDatabase

  /**
   * Created once in init and reused; bind indexes 1 to 5 follow the column list in its INSERT
   * text.
   */
  private val __insertAdapterOfAppSettingsEntity: EntityInsertAdapter<AppSettingsEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAppSettingsEntity = object : EntityInsertAdapter<AppSettingsEntity>() {
      // Any id can be written, but observe and get read only id 1, so a row saved under another id
      // is never returned by them.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `app_settings` (`id`,`territory`,`department`,`pmCents`,`managerName`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppSettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.territory)
        statement.bindText(3, entity.department)
        // pmCents is bound as a Long, with no conversion.
        statement.bindLong(4, entity.pmCents)
        statement.bindText(5, entity.managerName)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, and collectors of observe then receive the
   * new row.
   */
  public override suspend fun insert(item: AppSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppSettingsEntity.insert(_connection, item)
  }

  /**
   * Emits null until a row with id 1 exists, then a fresh entity after every write to
   * app_settings.
   */
  public override fun observe(): Flow<AppSettingsEntity?> {
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1"
    return createFlow(__db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are resolved by name before stepping, so column order in the table does not
        // matter, and a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfManagerName: Int = getColumnIndexOrThrow(_stmt, "managerName")
        val _result: AppSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The stored Long is narrowed to Int, which keeps its low 32 bits.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpManagerName: String
          _tmpManagerName = _stmt.getText(_columnIndexOfManagerName)
          _result = AppSettingsEntity(_tmpId,_tmpTerritory,_tmpDepartment,_tmpPmCents,_tmpManagerName)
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
   * Uses the same mapping as observe, but reads once without a transaction.
   */
  public override suspend fun get(): AppSettingsEntity? {
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTerritory: Int = getColumnIndexOrThrow(_stmt, "territory")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfPmCents: Int = getColumnIndexOrThrow(_stmt, "pmCents")
        val _columnIndexOfManagerName: Int = getColumnIndexOrThrow(_stmt, "managerName")
        val _result: AppSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTerritory: String
          _tmpTerritory = _stmt.getText(_columnIndexOfTerritory)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpPmCents: Long
          _tmpPmCents = _stmt.getLong(_columnIndexOfPmCents)
          val _tmpManagerName: String
          _tmpManagerName = _stmt.getText(_columnIndexOfManagerName)
          _result = AppSettingsEntity(_tmpId,_tmpTerritory,_tmpDepartment,_tmpPmCents,_tmpManagerName)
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
   * The list is empty because all columns map to Long or text without a converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
