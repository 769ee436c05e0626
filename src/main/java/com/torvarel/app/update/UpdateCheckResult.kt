/*
 * Three outcomes of an update check; only Available carries an UpdateInfo.
 */
package com.torvarel.app.update

sealed interface UpdateCheckResult {
  data object Failed : UpdateCheckResult
  data object UpToDate : UpdateCheckResult
  data class Available(val info: UpdateInfo) : UpdateCheckResult
}
