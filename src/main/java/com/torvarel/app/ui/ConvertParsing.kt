/*
 * TODO
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun ConvertParsing(cs: ConvertState) {
}
