/*
 * The root composable: the splash while the first update check waits, then the header with the
 * language badge, one body per tab over the PillTabBar, the snackbar, and the update prompts.
 * It owns the app-wide states (language, tab, AppState, update and presence flags) and the
 * Convert tab's ConvertState, and runs the effects that the AppRoot* pieces describe.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.torvarel.app.R
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.LocaleStore
import com.torvarel.app.update.UpdateInfo
import com.torvarel.app.update.UpdateState

/** [openInstall] is raised by MainActivity when the update notification asks to install. */
@Composable
fun AppRoot(engine: PdfEngine, openInstall: MutableState<Boolean>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the language LocaleStore saved. LanguageBar writes both this state and the store
    // when the user picks a language.
    val lang = remember { mutableStateOf(LocaleStore.load(context)) }
    // Built once while the root stays composed, and shared by every tab and by the payment-return
    // handler.
    val state = remember { AppState(context) }
    // 0 shows Convert and 1 shows Activate; any other value shows Quota.
    val tab = remember { mutableStateOf(0) }
    // This flag is handed only to scheduleUpdateCheck, so the splash ends when that call lowers
    // it.
    val showSplash = remember { mutableStateOf(true) }
    val snackbarHostState = remember { SnackbarHostState() }
    // When true, the header and the tab bar are hidden. ConvertState flips it through the last
    // callback passed below.
    val fullscreen = remember { mutableStateOf(false) }
    val convert = remember {
        // ConvertState is kept here rather than in ConvertTab because a tab body leaves
        // composition when another tab shows. Keeping it here lets the Convert work outlive a tab
        // switch. Its message callback drops the second argument and shows the text through
        // notifyUser.
        ConvertState(context, state, engine, lang,
            { msg, _ -> notifyUser(scope, snackbarHostState, lang, msg) },
            { fullscreen.value = it })
    }

    // Update check, download and install
    val currentVersion = remember {
        // A failed lookup and a null versionName both become an empty string.
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()
    }
    val checkNote = remember { mutableStateOf<String?>(null) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val showUpdatePrompt = remember { mutableStateOf(false) }
    // Collected as state so that every change to the download state recomposes the root and
    // restarts the install effect below.
    val update = UpdateState.flow.collectAsState()
    // The install flags from here down are shared by autoInstallUpdate and UpdateOverlay. Each one
    // reads and writes the same instances.
    val autoInstallAttempted = remember { mutableStateOf(false) }
    val installAfterPermission = remember { mutableStateOf(false) }
    val showInstallPermission = remember { mutableStateOf(false) }
    val installLaunched = remember { mutableStateOf(false) }
    val waitingPermission = remember { mutableStateOf(false) }

    // Presence while the activity is resumed
    val appResumed = remember { mutableStateOf(false) }
    // Handed to presenceLoop along with the resumed flag.
    val presencePrimed = remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Mirrors only resume and pause into appResumed. Any other lifecycle event leaves it as it
        // is.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) appResumed.value = true
            if (event == Lifecycle.Event.ON_PAUSE) appResumed.value = false
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when AppRoot leaves composition, or before a new one is added if
        // the lifecycle owner changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Keyed on appResumed, so each pause or resume cancels the running loop and starts a new one
    // with the new value.
    LaunchedEffect(appResumed.value) { presenceLoop(appResumed, presencePrimed, context) }

    LaunchedEffect(Unit) {
        // With a Unit key this runs once while AppRoot stays composed, and it is the only path
        // that can end the splash.
        scheduleUpdateCheck(showSplash, scope, checkNote, currentVersion, updateInfo, showUpdatePrompt)
    }
    // A change to either the download state or the resumed flag cancels the attempt in flight and
    // starts it again.
    LaunchedEffect(update.value, appResumed.value) {
        autoInstallUpdate(context, update, autoInstallAttempted, appResumed, installAfterPermission,
            showInstallPermission, installLaunched)
    }
    // Collected rather than keyed on the value: handlePaymentReturn clears pendingReturn as it
    // starts, and a keyed effect would restart on that and cancel the return it is handling.
    LaunchedEffect(Unit) {
        // snapshotFlow emits the current value first, then each later change. collect handles them
        // one at a time, so a new value waits until the previous handlePaymentReturn call returns.
        snapshotFlow { AppEvents.pendingReturn.value }.collect {
            handlePaymentReturn(context, state, lang, scope, snackbarHostState, tab)
        }
    }

    Box(Modifier.fillMaxSize().background(Pal.Bg)) {
        // The splash covers the main column. UpdateOverlay and the snackbar are drawn after it in
        // the same Box, so they can still appear over the splash.
        if (showSplash.value) {
            Box(Modifier.fillMaxSize().background(colorResource(R.color.splash_bg)), contentAlignment = Alignment.Center) {
                Image(painterResource(R.drawable.splash_full), contentDescription = null, modifier = Modifier.size(160.dp))
            }
        } else {
            Column(Modifier.fillMaxSize()) {
                if (!fullscreen.value) LanguageBar(lang)
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // Only the current tab's body is composed, so state remembered inside a tab
                    // body is lost when the user switches away.
                    when (tab.value) {
                        0 -> ConvertTab(convert, tab)
                        1 -> ActivateTab(state, lang, tab)
                        else -> QuotaTab(state, lang, tab, scope, checkNote, currentVersion, updateInfo, showUpdatePrompt)
                    }
                }
                // The tab bar is hidden together with the header while fullscreen is on.
                if (!fullscreen.value) AppRootTabBar(tab, lang)
            }
        }
        UpdateOverlay(lang, updateInfo, showUpdatePrompt, update, openInstall, autoInstallAttempted,
            installAfterPermission, showInstallPermission, installLaunched, waitingPermission, appResumed)
        // The 72dp bottom padding lifts the snackbar off the bottom edge, where the tab bar sits.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 72.dp))
    }
}

/** The top bar: the app's name and the language badge, which opens the list of languages. */
@Composable
private fun LanguageBar(lang: MutableState<AppLang>) {
    val context = LocalContext.current
    // Controls whether the language menu is expanded. Tapping the badge opens it, and dismissing
    // the menu or picking a language closes it.
    val open = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.logo_icon), contentDescription = null, modifier = Modifier.size(22.dp))
        Text("  " + stringResource(R.string.app_name), color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        Box {
            Text(
                lang.value.short, color = Pal.teal, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(RoundedCornerShape(50)).border(1.dp, Pal.line2, RoundedCornerShape(50))
                    .clickable { open.value = true }.padding(horizontal = 10.dp, vertical = 4.dp),
            )
            DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                // Lists every AppLang value in declaration order. Picking one closes the menu,
                // switches the language for all I18n text and saves the choice.
                AppLang.values().forEach { l ->
                    DropdownMenuItem(text = { Text(l.label) }, onClick = {
                        open.value = false
                        lang.value = l
                        LocaleStore.save(context, l)
                    })
                }
            }
        }
    }
}
