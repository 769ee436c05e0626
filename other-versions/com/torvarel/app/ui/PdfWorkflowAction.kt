/*
 * Collects what one PDF workflow step needs into a single no-argument callback. It holds a
 * String-keyed action callback, a language, AppState, a scope, eighteen Compose state holders, a
 * Context and a PdfEngine. It also holds two activity result launchers: one takes a String and
 * returns a nullable Uri, the other launches an Intent and returns an ActivityResult.
 */
package com.torvarel.app.ui

class PdfWorkflowAction(
    val onAction: kotlin.jvm.functions.Function2<kotlin.String, *, kotlin.Unit>,
    val lang: com.torvarel.app.i18n.AppLang,
    val appState: AppState,
    val scope: kotlinx.coroutines.CoroutineScope,
    val stateA: androidx.compose.runtime.MutableState<Int>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<String>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val stateF: androidx.compose.runtime.MutableState<Boolean>,
    val stateG: androidx.compose.runtime.MutableState<Boolean>,
    val context: android.content.Context,
    val launcherA: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val stateH: androidx.compose.runtime.MutableState<String>,
    val onResult: kotlin.jvm.functions.Function1<android.net.Uri?, kotlin.Unit>,
    val stateI: androidx.compose.runtime.MutableState<android.net.Uri?>,
    val stateJ: androidx.compose.runtime.MutableState<Boolean>,
    val stateK: androidx.compose.runtime.MutableState<Boolean>,
    val stateL: androidx.compose.runtime.MutableState<Boolean>,
    val stateM: androidx.compose.runtime.MutableState<Boolean>,
    val stateN: androidx.compose.runtime.MutableState<Boolean>,
    val engine: com.torvarel.app.engine.PdfEngine,
    val stateO: androidx.compose.runtime.MutableState<Boolean>,
    val stateP: androidx.compose.runtime.MutableState<android.net.Uri?>,
    val stateQ: androidx.compose.runtime.MutableState<Boolean>,
    val launcherB: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    val stateR: androidx.compose.runtime.MutableState<kotlin.Unit>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    // Arguments follow field order exactly, so adding, removing or reordering a field means
    // changing runPdfWorkflowAction's parameter list the same way. This class launches nothing
    // itself; the launchers are only handed over.
    override fun invoke(): Unit = runPdfWorkflowAction(onAction, lang, appState, scope, stateA, stateB, stateC, stateD, stateE, stateF, stateG, context, launcherA, stateH, onResult, stateI, stateJ, stateK, stateL, stateM, stateN, engine, stateO, stateP, stateQ, launcherB, stateR)
}
