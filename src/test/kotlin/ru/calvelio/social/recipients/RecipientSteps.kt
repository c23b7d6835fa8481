package ru.calvelio.social.recipients

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import ru.calvelio.social.AppRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.waitForText

/** Shared steps of the recipient job tests. */
internal val repo get() = appContainer().repository

internal fun workerId() = appContainer().profiles.current()!!.workerId

/** A recipient made through the repository, then the list is waited for. */
internal fun AppRule.seedRecipient(fio: String, pensionCents: Long, reason: String? = null): RecipientEntity = runBlocking {
    val r = repo.createRecipient(workerId(), fio, "ул. Мира, 3", "12", "+7 900 000-00-00", pensionCents, "")
    if (reason != null) repo.setRecipientSubstitute(r.id, workerId(), true, reason)
    r
}.also { waitForText(fio) }

/** Opens the recipient card's menu. */
internal fun AppRule.openRecipientMenu() = onNodeWithContentDescription("Действия").performClick()
