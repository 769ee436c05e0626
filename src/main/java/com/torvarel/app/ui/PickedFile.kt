/*
 * Holds a file's Uri, name and size as an immutable value with structural equality.
 */
package com.torvarel.app.ui

import android.net.Uri

internal data class PickedFile(
    val uri: Uri,
    val name: String,
    val size: Long,
)
