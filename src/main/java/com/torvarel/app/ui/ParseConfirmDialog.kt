/*
 * The dialog that confirms a parse of the picked files. When some of them were already parsed in
 * this task it offers to parse only the new ones, to view the results, or to parse all again
 * after a warning that the proofreading results are overwritten.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.torvarel.app.i18n.I18n
import kotlinx.coroutines.CoroutineScope

/** Shown while cs.confirmParsing is set; [scope] runs the parse (see launchParsing). */
@Composable
internal fun ParseConfirmDialog(cs: ConvertState, scope: CoroutineScope) {
    val lang = cs.lang.value
    val picked = cs.picked.value
    // requestParsing keeps the last run's queue only when it shares files with the picked list.
    val parsed = picked.filter { p -> cs.parseQueue.value.any { it.uri == p.uri && it.status == 2 } }
    val fresh = picked - parsed.toSet()
    val reparse = remember { mutableStateOf(false) }
    val close = { cs.confirmParsing.value = false }

    @Composable
    fun choice(key: String, arg: Int? = null, onClick: () -> Unit) = TextButton(onClick = onClick) {
        Text(if (arg == null) I18n.t(lang, key) else I18n.f(lang, key, arg), color = Pal.teal, fontWeight = FontWeight.SemiBold)
    }

    val (title, body) = when {
        reparse.value -> I18n.t(lang, "reparse_title") to I18n.t(lang, "reparse_body")
        parsed.isEmpty() -> I18n.t(lang, "parse_confirm_title") to I18n.f(lang, "parse_confirm_body", picked.size)
        else -> I18n.t(lang, "parse_confirm_title") to I18n.f(lang, "parse_confirm_resume", parsed.size, fresh.size)
    }
    AlertDialog(
        onDismissRequest = close,
        containerColor = Pal.panel,
        titleContentColor = Pal.text,
        textContentColor = Pal.muted,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(body) },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                when {
                    reparse.value -> choice("reparse_go") { launchParsing(cs, scope, picked) }
                    parsed.isEmpty() -> choice("parse_confirm_go") { launchParsing(cs, scope, picked) }
                    else -> {
                        if (fresh.isNotEmpty()) choice("parse_new_count", fresh.size) { launchParsing(cs, scope, fresh) }
                        choice("parse_view_result") { close(); cs.stage.value = Stage.PARSING }
                        choice("reparse") { reparse.value = true }
                    }
                }
            }
        },
        dismissButton = { TextButton(onClick = close) { Text(I18n.t(lang, "cancel"), color = Pal.muted) } },
    )
}
