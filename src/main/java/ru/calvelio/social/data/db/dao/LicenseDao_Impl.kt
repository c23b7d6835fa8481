/*
 * Implements LicenseDao over a RoomDatabase for the license_activation table using one-shot
 * suspend calls and no observable flows. insert and clear run as write transactions through
 * performSuspending, while lids and all run read-only without a transaction. Each read prepares
 * its statement, steps through the rows and closes the statement in finally. The insert adapter is
 * created once in init and shared by every insert.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import ru.calvelio.social.data.db.entity.LicenseActivationEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class LicenseDao_Impl(
  __db: RoomDatabase,
) : LicenseDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLicenseActivationEntity:
      EntityInsertAdapter<LicenseActivationEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLicenseActivationEntity = object :
        EntityInsertAdapter<LicenseActivationEntity>() {
      // Every column, lid included, is bound as given, so no key is assigned automatically; a row
      // that violates a table constraint aborts the statement and the insert throws.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `license_activation` (`lid`,`code`,`qty`,`deviceHash`,`activatedAt`) VALUES (?,?,?,?,?)"

      // Placeholders 1 to 5 follow the column list in createQuery, and qty is widened from Int to
      // Long for binding.
      protected override fun bind(statement: SQLiteStatement, entity: LicenseActivationEntity) {
        statement.bindText(1, entity.lid)
        statement.bindText(2, entity.code)
        statement.bindLong(3, entity.qty.toLong())
        statement.bindText(4, entity.deviceHash)
        statement.bindLong(5, entity.activatedAt)
      }
    }
  }

  public override suspend fun insert(item: LicenseActivationEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfLicenseActivationEntity.insert(_connection, item)
  }

  /**
   * Returns the lid values in no specified order because the query has no ORDER BY; the list is
   * empty when the table is.
   */
  public override suspend fun lids(): List<String> {
    val _sql: String = "SELECT lid FROM license_activation"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows newest activatedAt first, with column indexes resolved by name once before the
   * row loop.
   */
  public override suspend fun all(): List<LicenseActivationEntity> {
    val _sql: String = "SELECT * FROM license_activation ORDER BY activatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLid: Int = getColumnIndexOrThrow(_stmt, "lid")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfDeviceHash: Int = getColumnIndexOrThrow(_stmt, "deviceHash")
        val _columnIndexOfActivatedAt: Int = getColumnIndexOrThrow(_stmt, "activatedAt")
        val _result: MutableList<LicenseActivationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LicenseActivationEntity
          val _tmpLid: String
          _tmpLid = _stmt.getText(_columnIndexOfLid)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpQty: Int
          // qty is read as a 64-bit integer and narrowed with toInt, so a stored value outside the
          // Int range would come back wrapped; values written through insert come from an Int and
          // always fit.
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpDeviceHash: String
          _tmpDeviceHash = _stmt.getText(_columnIndexOfDeviceHash)
          val _tmpActivatedAt: Long
          _tmpActivatedAt = _stmt.getLong(_columnIndexOfActivatedAt)
          _item = LicenseActivationEntity(_tmpLid,_tmpCode,_tmpQty,_tmpDeviceHash,_tmpActivatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step runs the DELETE, which removes every activation row inside a write transaction;
   * on an empty table it changes nothing.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM license_activation"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
