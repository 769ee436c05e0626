/*
 * Keeps each parsed statement in filesDir/statements as files named by its numeric id: a PDF copy,
 * a JSON record holding the name, the PDF path and the parse data, and an optional draft snapshot.
 * save writes the PDF and the record, and load returns them only when the record parses and the
 * PDF it points to still exists. saveDraft, loadDraft and draftMetas manage the snapshots, and
 * draftMetas also prunes stale ones. I/O errors are caught with runCatching, so callers get null,
 * an empty map or a path rather than an exception.
 */
package com.torvarel.app.storage

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Локальная база загруженных выписок — восстанавливает список после перезапуска.
 *
 * Хранит копию PDF и JSON-результат парсинга. Без лимита по времени: выписка живёт
 * до удаления (см. [delete], [clear]). Снапшоты редактирования хранятся рядом и
 * устаревают через [DRAFT_TTL].
 */
object StatementStore {
    private const val DIR = "statements"

    /**
     * Every helper calls this, so the directory is recreated when missing and callers need no
     * setup call first; the mkdirs result is ignored.
     */
    private fun dir(context: Context) = File(context.filesDir, DIR).apply { mkdirs() }

    fun save(context: Context, id: Long, name: String, sourcePdf: File, json: JSONObject): String {
        val pdfDest = File(dir(context), "$id.pdf")
        // If the source is missing or the copy fails, the record is still written pointing at
        // pdfDest, and load will then return null for this id because that file does not exist.
        runCatching { if (sourcePdf.exists()) sourcePdf.copyTo(pdfDest, overwrite = true) }
        val rec = JSONObject().put("name", name).put("pdf", pdfDest.absolutePath).put("data", json)
        runCatching { File(dir(context), "$id.json").writeText(rec.toString()) }
        // The destination path is returned whether or not the copy succeeded.
        return pdfDest.absolutePath
    }

    /** Запись по id со всеми полями (или null). Для восстановления строки и открытия PDF. */
    fun load(context: Context, id: Long): StatementRecord? {
        return runCatching {
            val f = File(dir(context), "$id.json")
            // These returns leave load itself, since runCatching is inline, so a missing file
            // yields null without going through getOrNull.
            if (!f.exists()) return null
            val rec = JSONObject(f.readText())
            val data = rec.optJSONObject("data") ?: return null
            val pdf = rec.optString("pdf")
            if (pdf.isBlank() || !File(pdf).exists()) return null
            // A blank or absent name falls back to "statement.pdf".
            StatementRecord(rec.optString("name").ifBlank { "statement.pdf" }, pdf, data)
        }.getOrNull()
    }

    /** Срок жизни локального снапшота редактирования (7 суток). */
    const val DRAFT_TTL = 7L * 24 * 60 * 60 * 1000

    private fun draftFile(context: Context, id: Long) = File(dir(context), "$id.draft.json")

    fun saveDraft(
        context: Context, id: Long, rows: JSONArray, unverified: Int, pending: Int,
    ) {
        // Ids of zero or below are ignored, so no draft file is ever created for them.
        if (id <= 0) return
        val rec = JSONObject().put("v", 1)
            .put("updatedAt", System.currentTimeMillis())
            .put("unverified", unverified)
            .put("pending", pending)
            .put("rows", rows)
        runCatching { draftFile(context, id).writeText(rec.toString()) }
    }

    fun loadDraft(context: Context, id: Long): JSONObject? =
        runCatching {
            val f = draftFile(context, id)
            if (!f.exists()) null else JSONObject(f.readText())
        }.getOrNull()

    /** Метаданные всех свежих снапшотов; битые, просроченные и с некорректным именем удаляются. */
    fun draftMetas(context: Context): Map<Long, DraftMeta> {
        val files = dir(context).listFiles() ?: return emptyMap()
        val now = System.currentTimeMillis()
        val metas = HashMap<Long, DraftMeta>()
        for (f in files.filter { it.name.endsWith(".draft.json") }) {
            // A name whose prefix is not a Long, such as "x.draft.json", gives null here, and that
            // file is deleted below just like an unreadable one.
            val id = f.name.removeSuffix(".draft.json").toLongOrNull()
            val meta = runCatching {
                val rec = JSONObject(f.readText())
                DraftMeta(
                    rec.optLong("updatedAt", f.lastModified()),
                    rec.optInt("unverified", 0),
                    rec.optInt("pending", 0),
                )
            }.getOrNull()
            // A snapshot saved eight days ago has an age above 604800000 ms and is deleted. A
            // record without updatedAt uses the file's modification time instead.
            if (meta == null || now - meta.updatedAt > DRAFT_TTL || id == null) {
                runCatching { f.delete() }
                continue
            }
            metas[id] = meta
        }
        return metas
    }

    /** Удаляет выписку целиком: JSON, PDF и снапшот редактирования. */
    fun delete(context: Context, id: Long) {
        File(dir(context), "$id.json").delete()
        File(dir(context), "$id.pdf").delete()
        draftFile(context, id).delete()
    }

    fun clear(context: Context) {
        // This removes every file in the directory, so records, PDFs and drafts all go at once.
        dir(context).listFiles()?.forEach { it.delete() }
        // кэш PDF в cacheDir/pdf — чистим тем же действием
        File(context.cacheDir, "pdf").listFiles()?.forEach { it.delete() }
    }
}
