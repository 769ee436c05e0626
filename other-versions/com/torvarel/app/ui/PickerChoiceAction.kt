/*
 * Holds four String-input launchers that return a nullable Uri, an action callback and a language.
 * Invoking it passes them to runPickerChoiceAction with the callback and language placed between
 * the second and third launcher, as declared.
 */
package com.torvarel.app.ui

class PickerChoiceAction(
    val launcherA: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val launcherB: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val onAction: kotlin.jvm.functions.Function2<kotlin.String, *, kotlin.Unit>,
    val lang: com.torvarel.app.i18n.AppLang,
    val launcherC: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    val launcherD: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): Unit = runPickerChoiceAction(launcherA, launcherB, onAction, lang, launcherC, launcherD)
}
