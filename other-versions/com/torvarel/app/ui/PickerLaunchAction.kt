/*
 * Holds AppState, a String-keyed action callback, a language and four activity result launchers:
 * three map a String to a nullable Uri and one maps an Intent to an ActivityResult. Invoking it
 * forwards them unchanged, in field order, to runPickerLaunchAction.
 */
package com.torvarel.app.ui

class PickerLaunchAction(
    val appState: AppState,
    val onAction: kotlin.jvm.functions.Function2<kotlin.String, *, kotlin.Unit>,
    val lang: com.torvarel.app.i18n.AppLang,
    val launcherA: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val launcherB: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    val launcherC: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val launcherD: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): Unit = runPickerLaunchAction(appState, onAction, lang, launcherA, launcherB, launcherC, launcherD)
}
