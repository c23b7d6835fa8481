/*
 * Deletes one entry by its id through the repository, suspending until the repository call
 * returns.
 */
package ru.calvelio.social.ui.screens

import ru.calvelio.social.data.repo.SocialRepository

internal suspend fun deleteRecipientEntry(repository: SocialRepository, entryId: String) {
    repository.deleteEntry(entryId)
}
