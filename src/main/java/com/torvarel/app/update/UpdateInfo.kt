package com.torvarel.app.update

/** One available update. */
data class UpdateInfo(
    val version: String,
    val url: String,
    val sha256: String,
    val sizeBytes: Long,
    val force: Boolean,
)
