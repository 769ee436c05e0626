package com.torvarel.app.ui

import android.net.Uri

private suspend fun AppRootPendingReturn(initialUri: Uri?) {
        // A null uri leaves any earlier pending return in place rather than clearing it.
        if (initialUri != null) AppEvents.pendingReturn.value = initialUri
    }
