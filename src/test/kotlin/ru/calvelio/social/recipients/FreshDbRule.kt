package ru.calvelio.social.recipients

import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import ru.calvelio.social.data.db.AppDatabase

/**
 * The database is a static singleton that outlives one Robolectric test; closing and dropping it
 * after the test (outside the activity rule) gives the next test a fresh one.
 */
class FreshDbRule : ExternalResource() {
    override fun after() {
        AppDatabase.wipe(ApplicationProvider.getApplicationContext())
    }
}
