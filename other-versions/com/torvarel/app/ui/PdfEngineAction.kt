/*
 * Bundles the inputs for one PdfEngine step into a single no-argument callback: a list, two
 * strings, ten Compose state holders, a Context, a scope and a result callback. It also holds a
 * launcher that takes a String and yields a nullable Uri.
 */
package com.torvarel.app.ui

class PdfEngineAction(
    val items: kotlin.collections.List<*>,
    val first: String,
    val second: String,
    val stateA: androidx.compose.runtime.MutableState<String>,
    val appState: AppState,
    val context: android.content.Context,
    val launcherA: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val stateB: androidx.compose.runtime.MutableState<android.net.Uri?>,
    val onResult: kotlin.jvm.functions.Function1<android.net.Uri?, kotlin.Unit>,
    val scope: kotlinx.coroutines.CoroutineScope,
    val stateC: androidx.compose.runtime.MutableState<Boolean>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val stateF: androidx.compose.runtime.MutableState<Int>,
    val stateG: androidx.compose.runtime.MutableState<Boolean>,
    val stateH: androidx.compose.runtime.MutableState<Boolean>,
    val engine: com.torvarel.app.engine.PdfEngine,
    val stateI: androidx.compose.runtime.MutableState<kotlin.collections.List<*>>,
    val stateJ: androidx.compose.runtime.MutableState<Boolean>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Forwards each field to runPdfEngineAction in declaration order. MutableState objects are
     * passed by reference, so any write made through them reaches the same state the caller's
     * composition reads.
     */
    override fun invoke(): Unit = runPdfEngineAction(items, first, second, stateA, appState, context, launcherA, stateB, onResult, scope, stateC, stateD, stateE, stateF, stateG, stateH, engine, stateI, stateJ)
}
