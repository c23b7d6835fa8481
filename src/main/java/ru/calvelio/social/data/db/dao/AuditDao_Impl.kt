/*
 * Implements AuditDao against a RoomDatabase by writing audit_log rows through one prebuilt insert
 * adapter and reading them back as Flows that re-run their query whenever audit_log changes.
 * Writes go through performSuspending as a write transaction. Each read prepares a statement,
 * binds parameters in placeholder order, resolves column indexes once, maps each row to an
 * AuditLogEntity and closes the statement in finally. observeRecent and observeFiltered share the
 * same mapping and newest-first order, with observeFiltered adding optional action and time
 * filters, while observeActions lists the distinct action values.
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
import ru.calvelio.social.data.db.entity.AuditLogEntity

/**
 * Holds the database handle and the insert adapter, both set once in init; every method uses them
 * and no other state.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AuditDao_Impl(
  __db: RoomDatabase,
) : AuditDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call.
   */
  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      // nullif(?, 0) sends an id of 0 to the table as NULL rather than 0, while any other id is
      // stored as given; OR ABORT makes a constraint violation stop the statement and throw.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `audit_log` (`id`,`actorId`,`action`,`entityType`,`entityId`,`payload`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Binds placeholders 1 to 7 in the same order as the column list in createQuery, so changing
      // one order without the other would put values in the wrong columns; null actorId or payload
      // is bound as SQL NULL instead of text.
      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindLong(1, entity.id)
        val _tmpActorId: String? = entity.actorId
        if (_tmpActorId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpActorId)
        }
        statement.bindText(3, entity.action)
        statement.bindText(4, entity.entityType)
        statement.bindText(5, entity.entityId)
        val _tmpPayload: String? = entity.payload
        if (_tmpPayload == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPayload)
        }
        statement.bindLong(7, entity.createdAt)
      }
    }
  }

  /**
   * Runs as a write, not read-only, inside a transaction, so an insert that throws leaves nothing
   * written.
   */
  public override suspend fun insert(item: AuditLogEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, item)
  }

  /**
   * Each emission is a fresh list of at most limit rows, newest createdAt first; for example,
   * limit 20 over 35 rows yields the 20 latest. SQLite treats a negative LIMIT as no limit, so -1
   * returns every row, and rows with equal createdAt have no fixed relative order.
   */
  public override fun observeRecent(limit: Int): Flow<List<AuditLogEntity>> {
    val _sql: String = "SELECT * FROM audit_log ORDER BY createdAt DESC LIMIT ?"
    // Naming audit_log as the observed table makes the flow re-run the whole query and emit again
    // after any write to it, even one that does not change the limited result.
    return createFlow(__db, false, arrayOf("audit_log")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column indexes are looked up by name once before stepping and reused for every row; a
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AuditLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          // actorId and payload may be NULL, so they are checked with isNull first; the other text
          // columns are read directly as non-null.
          val _tmpActorId: String?
          if (_stmt.isNull(_columnIndexOfActorId)) {
            _tmpActorId = null
          } else {
            _tmpActorId = _stmt.getText(_columnIndexOfActorId)
          }
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpPayload: String?
          if (_stmt.isNull(_columnIndexOfPayload)) {
            _tmpPayload = null
          } else {
            _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AuditLogEntity(_tmpId,_tmpActorId,_tmpAction,_tmpEntityType,_tmpEntityId,_tmpPayload,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Each nullable filter uses a pair of placeholders: the first feeds the IS NULL test that
   * switches the filter off, and the second feeds the comparison. For example, action null,
   * fromTime 1000 and toTime 2000 bind NULL, NULL, 1000, 1000, 2000, 2000, limit, which returns
   * rows with any action and 1000 <= createdAt <= 2000, newest first; both time bounds are
   * inclusive.
   */
  public override fun observeFiltered(
    action: String?,
    fromTime: Long?,
    toTime: Long?,
    limit: Int,
  ): Flow<List<AuditLogEntity>> {
    val _sql: String = """
        |SELECT * FROM audit_log
        |WHERE (? IS NULL OR action = ?)
        |AND (? IS NULL OR createdAt >= ?)
        |AND (? IS NULL OR createdAt <= ?)
        |ORDER BY createdAt DESC
        |LIMIT ?
        """.trimMargin()
    return createFlow(__db, false, arrayOf("audit_log")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions 1 and 2 both receive action; if only the first got a value, the second would
        // stay NULL, action = NULL is never true, and no row would match.
        if (action == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, action)
        }
        _argIndex = 2
        if (action == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, action)
        }
        _argIndex = 3
        if (fromTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, fromTime)
        }
        _argIndex = 4
        if (fromTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, fromTime)
        }
        _argIndex = 5
        if (toTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, toTime)
        }
        _argIndex = 6
        if (toTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, toTime)
        }
        _argIndex = 7
        // The same LIMIT rules as in observeRecent apply, so a negative limit removes the cap.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AuditLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpActorId: String?
          if (_stmt.isNull(_columnIndexOfActorId)) {
            _tmpActorId = null
          } else {
            _tmpActorId = _stmt.getText(_columnIndexOfActorId)
          }
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpPayload: String?
          if (_stmt.isNull(_columnIndexOfPayload)) {
            _tmpPayload = null
          } else {
            _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AuditLogEntity(_tmpId,_tmpActorId,_tmpAction,_tmpEntityType,_tmpEntityId,_tmpPayload,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the alphabetically sorted set of distinct action values and re-queries after any
   * audit_log change; an empty table emits an empty list.
   */
  public override fun observeActions(): Flow<List<String>> {
    val _sql: String = "SELECT DISTINCT action FROM audit_log ORDER BY action"
    return createFlow(__db, false, arrayOf("audit_log")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the only column the query selects.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column binds directly as a Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
