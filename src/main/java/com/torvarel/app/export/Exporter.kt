/*
 * Writes an exported file: into Downloads/TorvaRel where the device allows it, otherwise into the
 * app's own folder, or into a folder the user picked through the system folder picker.
 */
package com.torvarel.app.export

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/** Saves export bytes and says where they went, so the result screen can open or share them. */
object Exporter {

    /** Where a file was saved; the result screen shows a hint for each. */
    enum class Place { PUBLIC, PRIVATE, PICKED }

    /**
     * A saved file. [uri] is a content uri other apps can be granted read access to; [path] is
     * the file system path when there is one.
     */
    data class Saved(val name: String, val uri: Uri, val mime: String, val place: Place, val path: String = "")

    private const val FOLDER = "TorvaRel"

    /** Saves into Downloads/TorvaRel, or into the app's own folder when that is not possible. */
    fun save(context: Context, base64: String, name: String, mime: String): Saved {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runCatching { saveToDownloads(context, bytes, name, mime) }.getOrNull()?.let { return it }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            runCatching {
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FOLDER)
                writeFile(context, dir, bytes, name, mime, Place.PUBLIC)
            }.getOrNull()?.let { return it }
        }
        val dir = context.getExternalFilesDir(null) ?: File(context.filesDir, "exports")
        return writeFile(context, dir, bytes, name, mime, Place.PRIVATE)
    }

    /** Creates the file in a folder picked with ACTION_OPEN_DOCUMENT_TREE; null when that fails. */
    fun saveToTree(context: Context, tree: Uri, base64: String, name: String, mime: String): Saved? = runCatching {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        val parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val doc = DocumentsContract.createDocument(context.contentResolver, parent, mime, name) ?: return@runCatching null
        context.contentResolver.openOutputStream(doc)?.use { it.write(bytes) } ?: return@runCatching null
        Saved(name, doc, mime, Place.PICKED)
    }.getOrNull()

    private fun saveToDownloads(context: Context, bytes: ByteArray, name: String, mime: String): Saved? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + FOLDER)
        }
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
        val out = context.contentResolver.openOutputStream(uri)
        if (out == null) {
            context.contentResolver.delete(uri, null, null)
            return null
        }
        // A failed write leaves no empty entry in Downloads; save() then falls back to the app folder.
        runCatching { out.use { it.write(bytes) } }.onFailure {
            context.contentResolver.delete(uri, null, null)
            throw it
        }
        return Saved(name, uri, mime, Place.PUBLIC)
    }

    private fun writeFile(context: Context, dir: File, bytes: ByteArray, name: String, mime: String, place: Place): Saved {
        dir.mkdirs()
        val file = File(dir, name)
        file.writeBytes(bytes)
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        return Saved(name, uri, mime, place, file.absolutePath)
    }
}
