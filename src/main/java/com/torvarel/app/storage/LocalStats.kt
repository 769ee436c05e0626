/*
 * Keeps conversion history, page usage counters and export settings in one private
 * SharedPreferences file, stored as JSON strings and plain values. Every history change reads the
 * full group list through tasks(), transforms it in memory and writes the whole list back through
 * saveTasks(). A group list that is missing is rebuilt once from the legacy flat list by
 * migrate(). Task numbers come from a persisted counter that nextTaskNo() keeps at or above any
 * number already in use. Usage is counted in pages twice: per calendar month and for the current
 * day only.
 */
package com.torvarel.app.storage

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 本地使用统计，SharedPreferences 持久化。
 * 输出文件按「转换任务」分组（最新在前），
 * 月度用量与今日用量按页数累计。
 */
object LocalStats {
    private const val PREFS = "torvarel_stats"
    private const val KEY_TASKS = "tasks"        // 分组历史 JSON
    private const val KEY_SEQ = "task_seq"    // 任务序号计数器
    private const val KEY_HISTORY = "history"    // 旧版平列表（仅迁移时读取）
    private const val KEY_USAGE = "usage"          // {"yyyy-MM": pages}
    private const val KEY_TODAY = "usage_today"     // 今日已转页数
    private const val KEY_TODAY_DATE = "usage_today_date"
    /**
     * Applied on every read and again after addTaskFile sorts, so only the 30 newest groups by
     * timestamp survive.
     */
    private const val TASK_LIMIT = 30
    private const val KEY_ASK_SAVE = "ask_save_location"
    private const val KEY_EXPORT_DIR = "export_dir"

    /** 读取分组历史（最新在前，最多 30 个任务），首次读取自动迁移旧版平列表 */
    fun tasks(context: Context): List<HistoryTask> {
        // Only a missing key triggers migration; a stored but unparsable value yields an empty
        // list instead.
        val raw = prefs(context).getString(KEY_TASKS, null) ?: return migrate(context)
        return runCatching {
            parseTasks(raw).sortedByDescending { it.at }.take(TASK_LIMIT)
        }.getOrDefault(emptyList())
    }

    /** 分配下一个任务序号（计数器与现有最大序号中较大者加一，并持久化） */
    fun nextTaskNo(context: Context): Int {
        val p = prefs(context)
        // Example: counter 5 and highest stored group 7 gives 8. Because the counter is persisted,
        // numbers of deleted groups are not handed out again.
        val next = maxOf(p.getInt(KEY_SEQ, 0), tasks(context).maxOfOrNull { it.no } ?: 0) + 1
        p.edit().putInt(KEY_SEQ, next).apply()
        return next
    }

    /** 记录一个文件到指定任务；同 id 的旧记录会先被移除 */
    fun addTaskFile(
        context: Context, taskNo: Int, at: Long,
        id: Long, name: String, pages: Int, rows: Int
    ) {
        // Invalid input is dropped silently, which keeps the same rules parseTasks enforces on
        // read.
        if (taskNo <= 0 || id <= 0L || name.isBlank()) return
        val f = HistoryFile(id, name, pages, rows)
        // Removing the id from every group first means a file sits in at most one group; groups
        // left empty disappear.
        val cur = tasks(context)
            .map { t -> t.copy(files = t.files.filterNot { it.id == id }) }
            .filter { it.files.isNotEmpty() }
        // An existing group keeps its original timestamp and gets the file appended; only a new
        // group uses the given at.
        val updated = if (cur.any { it.no == taskNo }) {
            cur.map { t -> if (t.no == taskNo) t.copy(files = t.files + f) else t }
        } else {
            cur + HistoryTask(taskNo, at, listOf(f))
        }
        // If the new group is older than 30 others, the cut can drop it right away.
        saveTasks(context, updated.sortedByDescending { it.at }.take(TASK_LIMIT))
    }

    /** 把某文件的徽标改为实际导出格式 */
    fun markExported(context: Context, id: Long, kind: String) {
        if (id <= 0L) return
        val cur = tasks(context)
        if (cur.isEmpty()) return
        // Unknown kinds fall back to CSV, and xlsx is shown as XLS.
        val badge = when (kind.lowercase(Locale.US)) {
            "csv" -> "CSV"
            "ofx" -> "OFX"
            "qfx" -> "QFX"
            "qbo" -> "QBO"
            "qif" -> "QIF"
            "xlsx" -> "XLS"
            else -> "CSV"
        }
        // The id is matched across all groups; a missing id leaves the list unchanged but still
        // rewrites it.
        val updated = cur.map { t -> t.copy(files = t.files.map { if (it.id == id) it.copy(format = badge) else it }) }
        saveTasks(context, updated)
    }

    /** 删除一个文件；任务下文件为空时删除整个任务组 */
    fun removeFile(context: Context, id: Long) {
        if (id <= 0L) return
        val cur = tasks(context)
            .map { t -> t.copy(files = t.files.filterNot { it.id == id }) }
            .filter { it.files.isNotEmpty() }
        saveTasks(context, cur)
    }

    /** 删除整个转换任务组（及其全部文件） */
    fun removeTask(context: Context, no: Int) {
        saveTasks(context, tasks(context).filterNot { it.no == no })
    }

    fun clearHistory(context: Context) {
        // The sequence counter is kept, so numbering continues after a clear; with both keys gone,
        // tasks() returns empty through migrate.
        prefs(context).edit().remove(KEY_TASKS).remove(KEY_HISTORY).apply()
    }

    fun recordUsage(context: Context, pages: Int) {
        if (pages <= 0) return
        // Month key uses the device's current time and default time zone.
        val ym = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())
        val usage = usageMap(context)
        usage.put(ym, usage.optInt(ym, 0) + pages)
        // 今日累计（日期变化自动归零）
        val today = dayKey()
        val p = prefs(context)
        // A stored day that differs resets the base: 40 pages recorded yesterday plus 5 today
        // stores 5, not 45.
        val base = if (p.getString(KEY_TODAY_DATE, "") == today) p.getInt(KEY_TODAY, 0) else 0
        p.edit().putString(KEY_USAGE, usage.toString())
            .putString(KEY_TODAY_DATE, today)
            .putInt(KEY_TODAY, base + pages)
            .apply()
    }

    fun todayUsage(context: Context): Int {
        val p = prefs(context)
        // A stale day reads as zero without rewriting the stored values.
        return if (p.getString(KEY_TODAY_DATE, "") == dayKey()) p.getInt(KEY_TODAY, 0) else 0
    }

    private fun dayKey(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** 最近 [months] 个月（含当月），由旧到新，用于用量曲线 */
    fun monthlyUsage(context: Context, months: Int = 6): List<Pair<String, Int>> {
        val usage = usageMap(context)
        val cal = Calendar.getInstance()
        // Moves back months - 1 months so that the last step lands on the current month; labels
        // carry only the month number, so different years can share a label.
        cal.add(Calendar.MONTH, -(months - 1))
        return (0 until months).map {
            val ym = SimpleDateFormat("yyyy-MM", Locale.US).format(cal.time)
            val label = SimpleDateFormat("MM", Locale.US).format(cal.time)
            cal.add(Calendar.MONTH, 1)
            label to usage.optInt(ym, 0)
        }
    }

    private fun usageMap(context: Context): JSONObject {
        // Missing or corrupt data reads as empty, and the next recordUsage overwrites it.
        val raw = prefs(context).getString(KEY_USAGE, null) ?: return JSONObject()
        return runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
    }

    /** 旧版平列表 → 分组（一个旧条目 = 一个任务组），并写入新格式 */
    private fun migrate(context: Context): List<HistoryTask> {
        val p = prefs(context)
        val old = p.getString(KEY_HISTORY, null) ?: return emptyList()
        val tasks = runCatching {
            val arr = JSONArray(old)
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { o ->
                    HistoryFile(
                        o.optLong("id"), o.optString("name"),
                        o.optInt("pages"), o.optInt("rows"),
                        o.optString("format", "PDF")
                    ) to o.optLong("at")
                }
            }.filter { it.first.id > 0 && it.first.name.isNotBlank() }
                .sortedBy { it.second }   // 由旧到新编号
                .mapIndexed { i, (f, at) -> HistoryTask(i + 1, at, listOf(f)) }
                .sortedByDescending { it.at }
        }.getOrDefault(emptyList())
        if (tasks.isNotEmpty()) {
            saveTasks(context, tasks)
            // Aligns the counter with the highest migrated number so nextTaskNo continues from it.
            p.edit().putInt(KEY_SEQ, tasks.maxOf { it.no }).apply()
        }
        // The legacy key is removed even when parsing failed, so migration runs at most once.
        p.edit().remove(KEY_HISTORY).apply()
        return tasks
    }

    /** null/损坏的 files 与无效组在解析时跳过 */
    private fun parseTasks(raw: String): List<HistoryTask> {
        val arr = JSONArray(raw)
        return (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let { o ->
                val fa = o.optJSONArray("files") ?: JSONArray()
                val files = (0 until fa.length()).mapNotNull { j ->
                    fa.optJSONObject(j)?.let { f ->
                        HistoryFile(
                            f.optLong("id"), f.optString("name"),
                            f.optInt("pages"), f.optInt("rows"),
                            f.optString("format", "PDF")
                        )
                    }
                }.filter { it.id > 0L && it.name.isNotBlank() }
                // A missing "no" reads as 0, and the final filter then drops that group.
                if (files.isEmpty()) null
                else HistoryTask(o.optInt("no"), o.optLong("at"), files)
            }
        }.filter { it.no > 0 }
    }

    private fun saveTasks(context: Context, tasks: List<HistoryTask>) {
        val arr = JSONArray()
        for (t in tasks) {
            val fa = JSONArray()
            for (f in t.files) fa.put(
                JSONObject().put("id", f.id).put("name", f.name)
                    .put("pages", f.pages).put("rows", f.rows)
                    .put("format", f.format)
            )
            arr.put(JSONObject().put("no", t.no).put("at", t.at).put("files", fa))
        }
        // Replaces the whole stored list; apply() updates the in-memory preferences at once and
        // writes to disk asynchronously.
        prefs(context).edit().putString(KEY_TASKS, arr.toString()).apply()
    }

    /** 是否每次导出都选择保存位置（默认关） */
    fun askSaveLocation(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ASK_SAVE, false)

    fun setAskSaveLocation(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(KEY_ASK_SAVE, value).apply()
    }

    /** 默认导出目录；未设置时为 null */
    fun exportDir(context: Context): String? = prefs(context).getString(KEY_EXPORT_DIR, null)

    fun setExportDir(context: Context, value: String?) {
        prefs(context).edit().apply {
            // Null or blank removes the key, so exportDir returns null rather than an empty path.
            if (value.isNullOrBlank()) remove(KEY_EXPORT_DIR) else putString(KEY_EXPORT_DIR, value)
        }.apply()
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
