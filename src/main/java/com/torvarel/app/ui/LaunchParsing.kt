/*
 * Starts a parse run: the PARSING stage, a queue entry per picked file, the task it belongs to and
 * the job that runs startParsing over the targets.
 */
package com.torvarel.app.ui

import com.torvarel.app.storage.LocalStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Starts parsing [targets] (picked files). The queue follows the picked list by index, as
 * startParsing writes it; a picked file that is not a target keeps its entry from the last run.
 * A run joins the current task (files added after a parse, a re-parse); only without one does it
 * take a new number, which nextTaskNo reserves at once. [scope] must outlive the screen that
 * calls this, because the stage changes at once and that screen leaves.
 */
internal fun launchParsing(cs: ConvertState, scope: CoroutineScope, targets: List<PickedFile>) {
    val before = cs.parseQueue.value
    cs.parseQueue.value = cs.picked.value.map { p ->
        before.firstOrNull { it.uri == p.uri }?.takeIf { q -> targets.none { it.uri == q.uri } }
            ?: ParseFileState(p.uri, p.name, p.size)
    }
    if (cs.taskNo.value == 0) {
        cs.taskNo.value = LocalStats.nextTaskNo(cs.context)
        cs.taskAt.value = System.currentTimeMillis()
    }
    cs.parseIndex.value = 0
    cs.cancelParse.value = false
    cs.confirmParsing.value = false
    cs.parseToken.value += 1
    cs.stage.value = Stage.PARSING
    cs.onFullscreen(false)
    val token = cs.parseToken.value
    // Started lazily so the job is stored before it runs: a run that ends at once clears
    // parseJob in its finally block, which must not be overwritten by the finished job afterwards.
    val job = scope.launch(start = CoroutineStart.LAZY) {
        startParsing(
            targets, cs.context, cs.engine, cs.appState.parseLimit(), cs.taskNo.value, cs.taskAt.value,
            cs.notify, cs.lang.value, token, cs.picked, cs.cancelParse, cs.parseIndex, cs.parseQueue,
            cs.docs, cs.docSources, cs.activeId, cs.history, cs.parseToken, cs.parseJob,
        )
    }
    cs.parseJob.value = job
    job.start()
}
