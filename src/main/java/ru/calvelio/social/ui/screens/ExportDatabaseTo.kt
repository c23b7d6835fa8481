/*
 * Exports the container's database to the given Uri through DataTransfer and passes its Result
 * back.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import ru.calvelio.social.AppContainer
import ru.calvelio.social.data.security.DataTransfer

fun exportDatabaseTo(context: Context, container: AppContainer, uri: Uri): Result<Unit> = DataTransfer.exportTo(context, container.database, uri)
