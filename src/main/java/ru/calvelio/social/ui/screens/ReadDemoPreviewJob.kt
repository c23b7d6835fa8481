/*
 * Builds a demo preview by passing the Uri and the current fio text to DemoImport.read.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import ru.calvelio.social.data.demo.DemoImport
import ru.calvelio.social.data.demo.DemoPreview

/**
 * demoImportJob calls this inside Dispatchers.IO.
 */
fun readDemoPreviewJob(context: Context, uri: Uri, fio: MutableState<String>): DemoPreview = DemoImport.read(context, uri, fio.value)
