/*
 * Bundles a scope, a Boolean state, a context, text, AppState, a completion callback and a
 * language into a no-argument callback that forwards them all, unchanged, to runScopedTextAction.
 */
package com.torvarel.app.ui

class ScopedTextAction(
    val scope: kotlinx.coroutines.CoroutineScope,
    val stateA: androidx.compose.runtime.MutableState<Boolean>,
    val context: android.content.Context,
    val text: String,
    val appState: AppState,
    val onDone: kotlin.jvm.functions.Function1<*, kotlin.Unit>,
    val lang: com.torvarel.app.i18n.AppLang
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): Unit = runScopedTextAction(scope, stateA, context, text, appState, onDone, lang)
}
