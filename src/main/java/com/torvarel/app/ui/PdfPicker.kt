/*
 * The system picker for statement PDFs, shared by the home screen and the picked list.
 */
package com.torvarel.app.ui

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import com.torvarel.app.i18n.I18n
import kotlinx.coroutines.launch

/**
 * Returns the action that opens the system picker for one or several PDFs. Its answer goes to
 * enqueue, which also reports an answer with no usable file (a cancelled pick) as pick_failed;
 * a device with no picker gets pick_failed at once.
 */
@Composable
internal fun rememberPdfPicker(cs: ConvertState): () -> Unit {
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        scope.launch { enqueue(cs.notify, cs.lang.value, cs.onFullscreen, uris, cs.context, cs.picked, cs.stage) }
    }
    return {
        try {
            launcher.launch(arrayOf("application/pdf"))
        } catch (e: ActivityNotFoundException) {
            cs.notify(I18n.t(cs.lang.value, "pick_failed"), null)
        }
    }
}
