/*
 * Whether this app may open the package installer (the "install unknown apps" permission).
 */
package com.torvarel.app.ui

import android.content.Context
import android.os.Build

internal fun canInstall(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
