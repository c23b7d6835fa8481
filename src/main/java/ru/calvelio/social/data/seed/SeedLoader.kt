/*
 * Fills an empty database from the JSON assets under seed/. All four files are read and parsed
 * before the transaction opens, so a read or parse error leaves the database untouched. Services,
 * prices, norms and the single settings row are then inserted together.
 */
package ru.calvelio.social.data.seed

import android.content.Context
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.ServiceEntity

/**
 * Первичное наполнение БД данными из assets/seed, если таблица услуг пуста.
 */
class SeedLoader(private val context: Context, private val database: AppDatabase) {
    private val gson = Gson()

    suspend fun seedIfEmpty() {
        // Seeding is skipped if any service row exists. The other tables are not checked.
        if (database.serviceDao().countServices() > 0) return

        val services = readList<SeedService>("services.json")
        val prices = readList<SeedPrice>("prices.json")
        val norms = readList<SeedNorm>("norms.json")
        val settings = readSettings("settings.json")

        // If any insert fails, the whole transaction rolls back, so the tables are never left
        // partly seeded.
        database.withTransaction {
            database.serviceDao().insertServices(services.map { service ->
                ServiceEntity(
                    id = service.id,
                    code = service.code,
                    name = service.name,
                    category = service.category,
                    block = service.block,
                    unit = service.unit,
                    inputType = service.inputType,
                    sortOrder = service.sortOrder,
                    active = service.active ?: true,
                )
            })
            database.serviceDao().insertPrices(prices.map { price ->
                PriceEntity(
                    id = price.id,
                    serviceId = price.serviceId,
                    block = price.block,
                    amountCents = price.amountCents,
                    validFrom = price.validFrom,
                )
            })
            database.serviceDao().insertNorms(norms.map { norm ->
                NormEntity(
                    id = norm.id,
                    serviceId = norm.serviceId,
                    periodType = norm.periodType,
                    qty = norm.qty,
                    validFrom = norm.validFrom,
                )
            })
            database.settingsDao().insert(
                AppSettingsEntity(
                    id = 1,
                    territory = settings.territory,
                    department = settings.department,
                    pmCents = settings.pmCents,
                    managerName = settings.managerName ?: "",
                )
            )
        }
    }

    private inline fun <reified T> readList(assetName: String): List<T> {
        val json = readAsset(assetName)
        // Gson needs an explicit parameterized type because List<T> is erased. The reified T
        // supplies the element class.
        val type = TypeToken.getParameterized(List::class.java, T::class.java).type
        // Gson returns null for empty input or a JSON null, and that becomes an empty list.
        return gson.fromJson<List<T>>(json, type) ?: emptyList()
    }

    private fun readSettings(assetName: String): SeedSettings =
        gson.fromJson(readAsset(assetName), SeedSettings::class.java)

    private fun readAsset(assetName: String): String =
        context.assets.open("seed/$assetName").bufferedReader().use { it.readText() }
}
