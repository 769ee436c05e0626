package com.torvarel.app.update

/** Live download state. */
data class UpdateProgress(
    val phase: UpdatePhase = UpdatePhase.IDLE,
    val percent: Int = 0,
    val received: Long = 0,
    val total: Long = 0,
    val apkPath: String = "",
    val error: String = "",
)
