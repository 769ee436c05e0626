/*
 * A two-button question in the app's colours: leave review, re-parse, export with unverified
 * rows, the quota notice.
 */
package com.torvarel.app.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** All four texts come translated from the caller. */
@Composable
internal fun ConfirmDialog(
    title: String,
    body: String,
    confirm: String,
    dismiss: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(confirm, color = Pal.teal, fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismiss, color = Pal.muted) } },
        title = { Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
        text = { Text(body, fontSize = 12.5.sp, lineHeight = 18.sp) },
        containerColor = Pal.panel,
        titleContentColor = Pal.text,
        textContentColor = Pal.muted,
    )
}
