/*
 * Packages a zero-argument callback for the app root. The constructor captures the merge list,
 * many shared Compose states, the PDF engine, two activity result launchers, a coroutine scope and
 * two callbacks. Each call hands every one of them to the top-level appRootLambda76 in this
 * package. The class keeps no state of its own beyond these references.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.i18n.AppLang

import kotlinx.coroutines.CoroutineScope

/**
 * The fields are only read by invoke. The MutableState fields are shared references, so any write
 * made through them is seen by everyone else holding the same state objects.
 */
internal class AppRootLambda76(
    private val items: List<MergeItem>,
    private val onAction: (MergeAction, Int) -> Unit,
    private val lang: AppLang,
    private val isBusy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val progress: MutableState<String?>,
    private val result: MutableState<String?>,
    private val appState: AppState,
    private val context: Context,
    private val pickFile: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val picked: MutableState<String?>,
    private val onPicked: (String?) -> Unit,
    private val scope: CoroutineScope,
    private val tab: MutableState<Int>,
    private val query: MutableState<String>,
    private val selected: MutableState<String?>,
    private val dialogOpen: MutableState<Boolean>,
    private val showHistory: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val engine: PdfEngine,
    private val draft: MutableState<String?>,
    private val draftName: MutableState<String?>,
    private val draftCount: MutableState<Int>,
    private val saveFile: ManagedActivityResultLauncher<String, Uri?>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Arguments are matched to appRootLambda76 by position. There are seven MutableState<String?>
     * fields and four MutableState<Boolean> fields, so swapping two of the same type would still
     * compile while mixing up their meaning.
     */
    public override fun invoke(): Unit = com.torvarel.app.ui.appRootLambda76(items, onAction, lang, isBusy, message, progress, result, appState, context, pickFile, picked, onPicked, scope, tab, query, selected, dialogOpen, showHistory, busy, engine, draft, draftName, draftCount, saveFile)
}
