/*
 * Wraps a callback that takes one nullable Uri. It forwards the eight captured values, and then
 * that Uri last, to the top-level appRootLambda89.
 */
package com.torvarel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang

import kotlinx.coroutines.CoroutineScope

internal class AppRootLambda89(
    private val appState: AppState,
    private val onFinish: (Int, Intent?) -> Unit,
    private val lang: AppLang,
    private val scope: CoroutineScope,
    private val onUri: (Uri?) -> Unit,
    private val context: Context,
    private val selectedFile: MutableState<Uri?>,
    private val errorText: MutableState<String?>,
) : kotlin.jvm.functions.Function1<Uri?, kotlin.Unit> {
    /**
     * p0 may be null and is passed on unchanged, because this class does no checking. Keep the
     * position of selectedFile and errorText in step with the callee.
     */
    public override fun invoke(p0: Uri?): Unit = com.torvarel.app.ui.appRootLambda89(appState, onFinish, lang, scope, onUri, context, selectedFile, errorText, p0)
}
