package com.torvarel.app.storage

/** 草稿的元信息。*/
data class DraftMeta(val updatedAt: Long, val unverified: Int, val pending: Int)
