package com.torvarel.app.storage

import org.json.JSONObject

/** Одна сохранённая выписка: имя, путь к PDF и итоговый JSON. */
data class StatementRecord(val name: String, val pdfPath: String, val json: JSONObject)
