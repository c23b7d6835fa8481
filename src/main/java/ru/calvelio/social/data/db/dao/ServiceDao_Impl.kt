/*
 * Implements ServiceDao on a Room database with three tables: services, prices and norms. Writes
 * go through insert and update adapters that are built once in init. Each adapter pairs a fixed
 * SQL statement with a bind method that copies entity fields into numbered placeholders, and the
 * public insert and update methods run them inside a write transaction through performSuspending.
 * Reads prepare a SELECT, find each column's position by name, step through the rows building
 * entities, and close the statement in a finally block. observeServices returns a Flow that reruns
 * its query whenever the services table changes; every other read runs once per call.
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
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.ServiceEntity

/**
 * The adapters keep no per-call state: each method gets its connection from performSuspending or
 * createFlow and passes it in, so the same adapter objects are reused by every call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ServiceDao_Impl(
  __db: RoomDatabase,
) : ServiceDao {
  /**
   * Shared by every read and write below; both performSuspending and createFlow take it to obtain
   * connections and track table changes.
   */
  private val __db: RoomDatabase

  /**
   * Uses INSERT OR REPLACE. If a new row's key or unique columns clash with an existing row,
   * SQLite deletes the old row and inserts the new one, so re-inserting a service with an existing
   * id overwrites it instead of failing.
   */
  private val __insertAdapterOfServiceEntity: EntityInsertAdapter<ServiceEntity>

  private val __insertAdapterOfPriceEntity: EntityInsertAdapter<PriceEntity>

  private val __insertAdapterOfNormEntity: EntityInsertAdapter<NormEntity>

  /**
   * Uses UPDATE OR ABORT matched on id. If no row has the entity's id, nothing changes and no
   * error is raised. A constraint violation aborts the statement and throws.
   */
  private val __updateAdapterOfServiceEntity: EntityDeleteOrUpdateAdapter<ServiceEntity>

  private val __updateAdapterOfNormEntity: EntityDeleteOrUpdateAdapter<NormEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfServiceEntity = object : EntityInsertAdapter<ServiceEntity>() {
      // The column list and placeholder order must match the bind indices below: position 1 is id
      // and position 9 is active.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `services` (`id`,`code`,`name`,`category`,`block`,`unit`,`inputType`,`sortOrder`,`active`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ServiceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.code)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.block)
        statement.bindText(6, entity.unit)
        statement.bindText(7, entity.inputType)
        // sortOrder is an Int widened to Long for binding; the read methods narrow it back with
        // toInt.
        statement.bindLong(8, entity.sortOrder.toLong())
        // SQLite has no boolean type, so active is stored as 1 or 0; observeServices relies on
        // this when it filters with active = 1.
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(9, _tmp.toLong())
      }
    }
    this.__insertAdapterOfPriceEntity = object : EntityInsertAdapter<PriceEntity>() {
      // Same replace-on-conflict rule as services. Only prices have no update adapter, so the only
      // way to change a price row here is to re-insert it with the same key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `prices` (`id`,`serviceId`,`block`,`amountCents`,`validFrom`,`validTo`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PriceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.serviceId)
        statement.bindText(3, entity.block)
        // amountCents is already a Long and is bound unchanged, for example 12345 is stored as
        // 12345.
        statement.bindLong(4, entity.amountCents)
        statement.bindText(5, entity.validFrom)
        // A null validTo becomes SQL NULL. The read methods check isNull before getText, so a
        // missing end date comes back as null rather than as text.
        val _tmpValidTo: String? = entity.validTo
        if (_tmpValidTo == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpValidTo)
        }
      }
    }
    this.__insertAdapterOfNormEntity = object : EntityInsertAdapter<NormEntity>() {
      // Same replace-on-conflict rule as services, applied to the norms table.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `norms` (`id`,`serviceId`,`periodType`,`qty`,`validFrom`,`validTo`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NormEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.serviceId)
        statement.bindText(3, entity.periodType)
        // qty is an Int widened to Long; reads narrow it back with toInt.
        statement.bindLong(4, entity.qty.toLong())
        statement.bindText(5, entity.validFrom)
        val _tmpValidTo: String? = entity.validTo
        if (_tmpValidTo == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpValidTo)
        }
      }
    }
    this.__updateAdapterOfServiceEntity = object : EntityDeleteOrUpdateAdapter<ServiceEntity>() {
      // Ten placeholders: nine SET values in column order, followed by the id in the WHERE clause.
      protected override fun createQuery(): String = "UPDATE OR ABORT `services` SET `id` = ?,`code` = ?,`name` = ?,`category` = ?,`block` = ?,`unit` = ?,`inputType` = ?,`sortOrder` = ?,`active` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ServiceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.code)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.block)
        statement.bindText(6, entity.unit)
        statement.bindText(7, entity.inputType)
        statement.bindLong(8, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        // Index 10 is the WHERE key, taken from the same entity.id as index 1. The statement can
        // therefore only target the row that already has this id, and it never changes a row's id.
        statement.bindText(10, entity.id)
      }
    }
    this.__updateAdapterOfNormEntity = object : EntityDeleteOrUpdateAdapter<NormEntity>() {
      // Seven placeholders: six SET values, then the id for WHERE at position 7.
      protected override fun createQuery(): String = "UPDATE OR ABORT `norms` SET `id` = ?,`serviceId` = ?,`periodType` = ?,`qty` = ?,`validFrom` = ?,`validTo` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NormEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.serviceId)
        statement.bindText(3, entity.periodType)
        statement.bindLong(4, entity.qty.toLong())
        statement.bindText(5, entity.validFrom)
        val _tmpValidTo: String? = entity.validTo
        if (_tmpValidTo == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpValidTo)
        }
        // The WHERE key comes from entity.id, matching position 1, so the update rewrites only the
        // row with that id.
        statement.bindText(7, entity.id)
      }
    }
  }

  /**
   * The whole list is written in one transaction (read-only false, in-transaction true). An
   * exception on any item rolls back the batch, so either all rows are stored or none are. An
   * empty list writes nothing.
   */
  public override suspend fun insertServices(items: List<ServiceEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfServiceEntity.insert(_connection, items)
  }

  /**
   * Same one-transaction batch as insertServices. Replacing a price with an existing key drops the
   * old row's values.
   */
  public override suspend fun insertPrices(items: List<PriceEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPriceEntity.insert(_connection, items)
  }

  /**
   * Same one-transaction batch; norms with existing keys are replaced.
   */
  public override suspend fun insertNorms(items: List<NormEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNormEntity.insert(_connection, items)
  }

  /**
   * handle returns the number of rows changed, but that count is discarded here. Callers get Unit
   * whether the id matched a row or not.
   */
  public override suspend fun updateService(item: ServiceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfServiceEntity.handle(_connection, item)
  }

  /**
   * As with updateService, an id that matches no row leaves the table unchanged and still returns
   * normally.
   */
  public override suspend fun updateNorm(item: NormEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfNormEntity.handle(_connection, item)
  }

  /**
   * createFlow watches the services table only. Any committed write to it, including
   * insertServices and updateService, makes the flow run the query again and emit a fresh list.
   * Writes to prices or norms do not trigger it.
   */
  public override fun observeServices(): Flow<List<ServiceEntity>> {
    // Inactive services are left out. Rows are grouped by block, then ordered by sortOrder within
    // each block; rows with equal block and sortOrder have no guaranteed order.
    val _sql: String = "SELECT * FROM services WHERE active = 1 ORDER BY block, sortOrder"
    return createFlow(__db, false, arrayOf("services")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name, so the column order of SELECT * does not matter. A
        // column missing from the table makes getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfBlock: Int = getColumnIndexOrThrow(_stmt, "block")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfInputType: Int = getColumnIndexOrThrow(_stmt, "inputType")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<ServiceEntity> = mutableListOf()
        // step returns false once the rows run out. An empty or fully inactive table yields an
        // empty list, never null.
        while (_stmt.step()) {
          val _item: ServiceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpBlock: String
          _tmpBlock = _stmt.getText(_columnIndexOfBlock)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpInputType: String
          _tmpInputType = _stmt.getText(_columnIndexOfInputType)
          val _tmpSortOrder: Int
          // toInt keeps only the low 32 bits. Values written by the adapter always fit, but a
          // stored 4294967297 would read back as 1.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          // Any nonzero value counts as true, so a stored 2 reads back as true, not just 1.
          _tmpActive = _tmp != 0
          _item = ServiceEntity(_tmpId,_tmpCode,_tmpName,_tmpCategory,_tmpBlock,_tmpUnit,_tmpInputType,_tmpSortOrder,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when reading or mapping throws, so no prepared statement is
        // left open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Unlike observeServices, this includes inactive services. It runs once on a read-only
   * connection without a transaction (read-only true, in-transaction false), using the same block
   * and sortOrder ordering.
   */
  public override suspend fun getAllServices(): List<ServiceEntity> {
    val _sql: String = "SELECT * FROM services ORDER BY block, sortOrder"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfBlock: Int = getColumnIndexOrThrow(_stmt, "block")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfInputType: Int = getColumnIndexOrThrow(_stmt, "inputType")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<ServiceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServiceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpBlock: String
          _tmpBlock = _stmt.getText(_columnIndexOfBlock)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpInputType: String
          _tmpInputType = _stmt.getText(_columnIndexOfInputType)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          _item = ServiceEntity(_tmpId,_tmpCode,_tmpName,_tmpCategory,_tmpBlock,_tmpUnit,_tmpInputType,_tmpSortOrder,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The id is bound as a parameter rather than spliced into the SQL text.
   */
  public override suspend fun getService(id: String): ServiceEntity? {
    val _sql: String = "SELECT * FROM services WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfBlock: Int = getColumnIndexOrThrow(_stmt, "block")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfInputType: Int = getColumnIndexOrThrow(_stmt, "inputType")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: ServiceEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpBlock: String
          _tmpBlock = _stmt.getText(_columnIndexOfBlock)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpInputType: String
          _tmpInputType = _stmt.getText(_columnIndexOfInputType)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          _result = ServiceEntity(_tmpId,_tmpCode,_tmpName,_tmpCategory,_tmpBlock,_tmpUnit,_tmpInputType,_tmpSortOrder,_tmpActive)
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
   * Returns the number of services, active or not, narrowed to Int.
   */
  public override suspend fun countServices(): Int {
    val _sql: String = "SELECT COUNT(*) FROM services"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always produces one row, even for an empty table (where it reads 0). The else
        // branch is only a fallback if step returns false.
        if (_stmt.step()) {
          val _tmp: Int
          // Index 0 is used directly because the query has exactly one column, so no name lookup
          // is needed.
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
   * validFrom is compared as text with DESC. The list comes newest first only if the stored
   * strings sort chronologically as text.
   */
  public override suspend fun getAllPrices(): List<PriceEntity> {
    val _sql: String = "SELECT * FROM prices ORDER BY validFrom DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfBlock: Int = getColumnIndexOrThrow(_stmt, "block")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "validFrom")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "validTo")
        val _result: MutableList<PriceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PriceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpBlock: String
          _tmpBlock = _stmt.getText(_columnIndexOfBlock)
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpValidFrom: String
          _tmpValidFrom = _stmt.getText(_columnIndexOfValidFrom)
          val _tmpValidTo: String?
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmpValidTo = null
          } else {
            _tmpValidTo = _stmt.getText(_columnIndexOfValidTo)
          }
          _item = PriceEntity(_tmpId,_tmpServiceId,_tmpBlock,_tmpAmountCents,_tmpValidFrom,_tmpValidTo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only prices whose serviceId equals the argument are returned, newest validFrom first by text
   * order. An unknown serviceId gives an empty list.
   */
  public override suspend fun getPricesForService(serviceId: String): List<PriceEntity> {
    val _sql: String = "SELECT * FROM prices WHERE serviceId = ? ORDER BY validFrom DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, serviceId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfBlock: Int = getColumnIndexOrThrow(_stmt, "block")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "validFrom")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "validTo")
        val _result: MutableList<PriceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PriceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpBlock: String
          _tmpBlock = _stmt.getText(_columnIndexOfBlock)
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpValidFrom: String
          _tmpValidFrom = _stmt.getText(_columnIndexOfValidFrom)
          val _tmpValidTo: String?
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmpValidTo = null
          } else {
            _tmpValidTo = _stmt.getText(_columnIndexOfValidTo)
          }
          _item = PriceEntity(_tmpId,_tmpServiceId,_tmpBlock,_tmpAmountCents,_tmpValidFrom,_tmpValidTo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every norm across all services in one list, ordered by validFrom text descending.
   */
  public override suspend fun getAllNorms(): List<NormEntity> {
    val _sql: String = "SELECT * FROM norms ORDER BY validFrom DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfPeriodType: Int = getColumnIndexOrThrow(_stmt, "periodType")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "validFrom")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "validTo")
        val _result: MutableList<NormEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NormEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpPeriodType: String
          _tmpPeriodType = _stmt.getText(_columnIndexOfPeriodType)
          val _tmpQty: Int
          // qty is narrowed from Long with toInt; anything written through the norm adapters came
          // from an Int, so it fits.
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpValidFrom: String
          _tmpValidFrom = _stmt.getText(_columnIndexOfValidFrom)
          val _tmpValidTo: String?
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmpValidTo = null
          } else {
            _tmpValidTo = _stmt.getText(_columnIndexOfValidTo)
          }
          _item = NormEntity(_tmpId,_tmpServiceId,_tmpPeriodType,_tmpQty,_tmpValidFrom,_tmpValidTo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters by serviceId with a bound parameter and the same descending validFrom order. No match
   * gives an empty list.
   */
  public override suspend fun getNormsForService(serviceId: String): List<NormEntity> {
    val _sql: String = "SELECT * FROM norms WHERE serviceId = ? ORDER BY validFrom DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, serviceId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_stmt, "serviceId")
        val _columnIndexOfPeriodType: Int = getColumnIndexOrThrow(_stmt, "periodType")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "validFrom")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "validTo")
        val _result: MutableList<NormEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NormEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpServiceId: String
          _tmpServiceId = _stmt.getText(_columnIndexOfServiceId)
          val _tmpPeriodType: String
          _tmpPeriodType = _stmt.getText(_columnIndexOfPeriodType)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpValidFrom: String
          _tmpValidFrom = _stmt.getText(_columnIndexOfValidFrom)
          val _tmpValidTo: String?
          if (_stmt.isNull(_columnIndexOfValidTo)) {
            _tmpValidTo = null
          } else {
            _tmpValidTo = _stmt.getText(_columnIndexOfValidTo)
          }
          _item = NormEntity(_tmpId,_tmpServiceId,_tmpPeriodType,_tmpQty,_tmpValidFrom,_tmpValidTo)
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
     * The list is empty because every entity field is mapped by hand above: strings with bindText
     * and getText, numbers with bindLong and getLong, and active as 1 or 0.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
