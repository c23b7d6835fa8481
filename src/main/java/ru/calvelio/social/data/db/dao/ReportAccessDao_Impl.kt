/*
 * Stores and reads two kinds of report data in SQLite through Room. The first is a single credits
 * row with id 1 in report_credit, and the second is any number of period rows in report_period,
 * looked up by periodKey. Writes go through two insert adapters built once in init and run inside
 * a write transaction through performSuspending, while one-shot reads use a read-only connection
 * without a transaction. observeCredits wraps the same credits query in a Flow that re-runs
 * whenever report_credit changes, so saveCredit and clearCredits both cause a new emission. Every
 * prepared statement is closed in a finally block, even when reading a row throws.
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
import ru.calvelio.social.data.db.entity.ReportCreditEntity
import ru.calvelio.social.data.db.entity.ReportPeriodEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
class ReportAccessDao_Impl(
  __db: RoomDatabase,
) : ReportAccessDao {
  /**
   * Database that every query and insert in this class runs against; it is set once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused for every saveCredit call, so its bind order must match the column list
   * in its INSERT text.
   */
  private val __insertAdapterOfReportCreditEntity: EntityInsertAdapter<ReportCreditEntity>

  private val __insertAdapterOfReportPeriodEntity: EntityInsertAdapter<ReportPeriodEntity>
  /**
   * Both adapters are assigned here, before any save method can be called on the finished object.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfReportCreditEntity = object : EntityInsertAdapter<ReportCreditEntity>() {
      // OR REPLACE deletes a row that collides on a key or unique constraint and writes the new
      // one, so saving twice overwrites instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `report_credit` (`id`,`credits`,`updatedAt`) VALUES (?,?,?)"

      // Parameter indexes are 1-based and follow the column list: 1 is id, 2 is credits and 3 is
      // updatedAt; the Int fields are widened to Long for binding.
      protected override fun bind(statement: SQLiteStatement, entity: ReportCreditEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.credits.toLong())
        statement.bindLong(3, entity.updatedAt)
      }
    }
    this.__insertAdapterOfReportPeriodEntity = object : EntityInsertAdapter<ReportPeriodEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `report_period` (`periodKey`,`startDate`,`endDate`,`firstGeneratedAt`,`lastGeneratedAt`,`editUntil`,`version`,`status`,`source`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Nine parameters in query order; firstGeneratedAt is bound as an integer while
      // lastGeneratedAt and editUntil are bound as text, and period and periods read them back
      // with the same types.
      protected override fun bind(statement: SQLiteStatement, entity: ReportPeriodEntity) {
        statement.bindText(1, entity.periodKey)
        statement.bindText(2, entity.startDate)
        statement.bindText(3, entity.endDate)
        statement.bindLong(4, entity.firstGeneratedAt)
        statement.bindText(5, entity.lastGeneratedAt)
        statement.bindText(6, entity.editUntil)
        // version is an Int widened to Long, and reading it back narrows it again with toInt.
        statement.bindLong(7, entity.version.toLong())
        statement.bindText(8, entity.status)
        statement.bindText(9, entity.source)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (read-only false, transaction true), so the
   * insert either fully lands or is rolled back.
   */
  public override suspend fun saveCredit(item: ReportCreditEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReportCreditEntity.insert(_connection, item)
  }

  public override suspend fun savePeriod(item: ReportPeriodEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReportPeriodEntity.insert(_connection, item)
  }

  /**
   * Emits the credits value of row 1 now and again after each change to report_credit, and emits
   * null when the row is missing or its credits column is NULL, for example right after
   * clearCredits.
   */
  public override fun observeCredits(): Flow<Int?> {
    val _sql: String = "SELECT credits FROM report_credit WHERE id = 1"
    // The table list tells Room which writes trigger a re-query; a write to a table not listed
    // here would not refresh the Flow.
    return createFlow(__db, false, arrayOf("report_credit")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only the first row is read, because step is called once.
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // toInt keeps the low 32 bits of the stored Long, so a stored 7 reads as 7 but a value
            // above Int.MAX_VALUE would wrap.
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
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
   * Same query and null rules as observeCredits, but read once on a read-only connection without a
   * transaction.
   */
  public override suspend fun credits(): Int? {
    val _sql: String = "SELECT credits FROM report_credit WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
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
   * Returns the first row whose periodKey equals key, or null when none matches.
   */
  public override suspend fun period(key: String): ReportPeriodEntity? {
    val _sql: String = "SELECT * FROM report_period WHERE periodKey = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameters are 1-based, so the key fills the single ? in the WHERE clause.
        _stmt.bindText(_argIndex, key)
        // Column positions are looked up by name once, before stepping, and getColumnIndexOrThrow
        // throws if the result lacks any of these columns.
        val _columnIndexOfPeriodKey: Int = getColumnIndexOrThrow(_stmt, "periodKey")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfFirstGeneratedAt: Int = getColumnIndexOrThrow(_stmt, "firstGeneratedAt")
        val _columnIndexOfLastGeneratedAt: Int = getColumnIndexOrThrow(_stmt, "lastGeneratedAt")
        val _columnIndexOfEditUntil: Int = getColumnIndexOrThrow(_stmt, "editUntil")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _result: ReportPeriodEntity?
        if (_stmt.step()) {
          val _tmpPeriodKey: String
          _tmpPeriodKey = _stmt.getText(_columnIndexOfPeriodKey)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String
          _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          val _tmpFirstGeneratedAt: Long
          _tmpFirstGeneratedAt = _stmt.getLong(_columnIndexOfFirstGeneratedAt)
          val _tmpLastGeneratedAt: String
          _tmpLastGeneratedAt = _stmt.getText(_columnIndexOfLastGeneratedAt)
          val _tmpEditUntil: String
          _tmpEditUntil = _stmt.getText(_columnIndexOfEditUntil)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          // Arguments are passed by position, so this order must match the ReportPeriodEntity
          // constructor.
          _result = ReportPeriodEntity(_tmpPeriodKey,_tmpStartDate,_tmpEndDate,_tmpFirstGeneratedAt,_tmpLastGeneratedAt,_tmpEditUntil,_tmpVersion,_tmpStatus,_tmpSource)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun periods(): List<ReportPeriodEntity> {
    // periodKey values are strings, so the descending order is lexical: keys "9" and "10" come out
    // as "9" first, then "10".
    val _sql: String = "SELECT * FROM report_period ORDER BY periodKey DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPeriodKey: Int = getColumnIndexOrThrow(_stmt, "periodKey")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfFirstGeneratedAt: Int = getColumnIndexOrThrow(_stmt, "firstGeneratedAt")
        val _columnIndexOfLastGeneratedAt: Int = getColumnIndexOrThrow(_stmt, "lastGeneratedAt")
        val _columnIndexOfEditUntil: Int = getColumnIndexOrThrow(_stmt, "editUntil")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        // The list starts empty, so a table with no rows yields an empty list rather than null.
        val _result: MutableList<ReportPeriodEntity> = mutableListOf()
        // Each step advances one row, and the loop ends when step returns false after the last
        // row.
        while (_stmt.step()) {
          val _item: ReportPeriodEntity
          val _tmpPeriodKey: String
          _tmpPeriodKey = _stmt.getText(_columnIndexOfPeriodKey)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String
          _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          val _tmpFirstGeneratedAt: Long
          _tmpFirstGeneratedAt = _stmt.getLong(_columnIndexOfFirstGeneratedAt)
          val _tmpLastGeneratedAt: String
          _tmpLastGeneratedAt = _stmt.getText(_columnIndexOfLastGeneratedAt)
          val _tmpEditUntil: String
          _tmpEditUntil = _stmt.getText(_columnIndexOfEditUntil)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          _item = ReportPeriodEntity(_tmpPeriodKey,_tmpStartDate,_tmpEndDate,_tmpFirstGeneratedAt,_tmpLastGeneratedAt,_tmpEditUntil,_tmpVersion,_tmpStatus,_tmpSource)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every period row inside a write transaction; a single step runs the DELETE, since it
   * returns no rows.
   */
  public override suspend fun clearPeriods() {
    val _sql: String = "DELETE FROM report_period"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * After this delete, collectors of observeCredits receive null, because report_credit changed
   * and no row 1 remains.
   */
  public override suspend fun clearCredits() {
    val _sql: String = "DELETE FROM report_credit"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty because every column here maps straight to Long or text and needs no type
   * converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
