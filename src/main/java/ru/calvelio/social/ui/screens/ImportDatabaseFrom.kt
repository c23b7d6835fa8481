/*
 * Imports from the given Uri through DataTransfer and passes its Result back.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import ru.calvelio.social.data.security.DataTransfer

fun importDatabaseFrom(context: Context, uri: Uri): Result<Unit> = DataTransfer.importFrom(context, uri)
