/*
 * Copies a picked item's content into dest, returning bytes copied, or null if no stream opens.
 */
package com.torvarel.app.ui

import android.content.Context
import java.io.File

internal fun copyPickedFile(context: Context, item: PickedFile, dest: File): Long? =
    context.contentResolver.openInputStream(item.uri)?.use { input ->
        dest.outputStream().use { output -> input.copyTo(output) }
    }
