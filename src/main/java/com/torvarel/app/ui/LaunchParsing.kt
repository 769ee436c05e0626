/*
 * TODO
 */
package com.torvarel.app.ui

import kotlinx.coroutines.CoroutineScope

/** Starts parsing [targets] (picked files) as a new task: PARSING stage, queue, job. */
internal fun launchParsing(cs: ConvertState, scope: CoroutineScope, targets: List<PickedFile>) {
}
