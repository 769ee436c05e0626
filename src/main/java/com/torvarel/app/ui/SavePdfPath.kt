package com.torvarel.app.ui

import android.content.Context
import com.torvarel.app.storage.StatementStore
import java.io.File
import org.json.JSONObject

// ---- 识别 / 导出流水线 ----

internal fun savePdfPath(context: Context, id: Long, item: PickedFile, dest: File, parsed: JSONObject): String =
    StatementStore.save(context, id, item.name, dest, parsed)
