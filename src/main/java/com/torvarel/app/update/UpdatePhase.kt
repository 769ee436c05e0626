package com.torvarel.app.update

/** Phase of an in-progress (or idle) download. */
enum class UpdatePhase { IDLE, DOWNLOADING, VERIFYING, READY, FAILED }
