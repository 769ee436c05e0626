/*
 * Wraps a callback that takes a list of MergeItem. Each call forwards the eight captured values,
 * and then the list last, to the top-level appRootLambda99.
 */
package com.torvarel.app.ui

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang

import kotlinx.coroutines.CoroutineScope

internal class AppRootLambda99(
    private val appState: AppState,
    private val onFinish: (Int, Intent?) -> Unit,
    private val lang: AppLang,
    private val scope: CoroutineScope,
    private val onItems: (List<MergeItem>) -> Unit,
    private val context: Context,
    private val selectedItems: MutableState<List<MergeItem>?>,
    private val errorText: MutableState<String?>,
) : kotlin.jvm.functions.Function1<List<MergeItem>, kotlin.Unit> {
    /**
     * An empty list is forwarded just like any other. selectedItems and errorText must keep their
     * positions to match the callee.
     */
    public override fun invoke(p0: List<MergeItem>): Unit = com.torvarel.app.ui.appRootLambda99(appState, onFinish, lang, scope, onItems, context, selectedItems, errorText, p0)
}
