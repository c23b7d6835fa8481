/*
 * Keeps a single local profile in private shared preferences under two string keys. Save writes
 * both keys in one edit, current reads them back, and clear wipes the file.
 */
package ru.calvelio.social.data.profile

import android.content.Context

class ProfileStore(context: Context) {

    private val prefs = context.getSharedPreferences("local_profile", Context.MODE_PRIVATE)

    fun current(): LocalProfile? {
        val workerId = prefs.getString(KEY_WORKER, null) ?: return null
        val fio = prefs.getString(KEY_FIO, null) ?: return null
        // Blank values count as absent, so saving an empty name makes current return null.
        if (workerId.isBlank() || fio.isBlank()) return null
        return LocalProfile(workerId, fio)
    }

    fun save(profile: LocalProfile) {
        prefs.edit()
            .putString(KEY_WORKER, profile.workerId)
            .putString(KEY_FIO, profile.fio)
            .apply()
    }

    fun clear() {
        // Removes every entry in this preferences file, not only the two profile keys.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_WORKER = "worker_id"
        const val KEY_FIO = "fio"
    }
}
