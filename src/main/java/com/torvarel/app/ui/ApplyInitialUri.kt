/*
 * Queues a non-null launch URI for handlePaymentReturn to consume later.
 */
package com.torvarel.app.ui

import android.net.Uri

internal fun applyInitialUri(initialUri: Uri?) {
    if (initialUri != null) {
        AppEvents.pendingReturn.value = initialUri
    }
}
