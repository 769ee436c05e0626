/*
 * Wraps a callback that takes one nullable Uri. Each call passes the eight captured values, and
 * then that Uri last, to the top-level appRootLambda77.
 */
package com.torvarel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang

import kotlinx.coroutines.CoroutineScope

internal class AppRootLambda77(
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
     * A null p0 is passed through unchanged, because this class does no checking of its own.
     * selectedFile and errorText must keep their positions to match the callee.
     */
    public override fun invoke(p0: Uri?): Unit = com.torvarel.app.ui.appRootLambda77(appState, onFinish, lang, scope, onUri, context, selectedFile, errorText, p0)
}
