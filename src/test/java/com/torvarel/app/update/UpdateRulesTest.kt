/*
 * The rules the update job rests on: the check's three outcomes against the stand-in's manifest
 * (equal version, size that differs from the served file or can't be read, min_supported
 * forcing), version order, the download's resume and its retry after a hash mismatch, and the
 * failure texts.
 */
package com.torvarel.app.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.backendRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import java.io.File
import java.io.IOException
import java.net.URL

@RunWith(AndroidJUnit4::class)
class UpdateRulesTest {
    @get:Rule
    val backend: TestRule = backendRule("9.9.0")

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun checkAnswersUpToDateFailedOrForced() {
        stub("/stub/update?version=1.0.0")
        assertEquals(UpdateCheckResult.UpToDate, UpdateChecker.checkDetailed("1.0.0"))
        stub("/stub/update?size_delta=1")
        assertEquals(UpdateCheckResult.Failed, UpdateChecker.checkDetailed("1.0.0"))
        // A package server that gives no length cannot confirm the size, which is no failure.
        stub("/stub/update?no_length=true")
        assertTrue(UpdateChecker.checkDetailed("1.0.0") is UpdateCheckResult.Available)
        stub("/stub/update?min_supported=1.2")
        val forced = UpdateChecker.checkDetailed("1.0.0") as UpdateCheckResult.Available
        assertTrue(forced.info.force)
        stub("/stub/update")
        assertFalse((UpdateChecker.checkDetailed("1.0.0") as UpdateCheckResult.Available).info.force)
    }

    @Test
    fun versionsCompareByNumberedParts() {
        assertTrue(UpdateChecker.compareVersions("1.10", "1.9") > 0)
        assertEquals(0, UpdateChecker.compareVersions("1.4", "1.4.0"))
        assertTrue(UpdateChecker.compareVersions("1.2-beta", "1.2") < 0)
    }

    @Test
    fun downloadResumesAPartialFileWithRange() {
        val info = available()
        val served = URL(info.url).readBytes()
        val half = served.size / 2
        part(info).writeBytes(served.copyOf(half))
        var firstDone = -1L
        val file = runBlocking {
            UpdateChecker.download(app, info, { _, done, _ -> if (firstDone < 0) firstDone = done }, { false })
        }
        // Counting starts at the bytes already on disk, so the first report lies past them.
        assertTrue("first progress $firstDone", firstDone > half)
        assertArrayEquals(served, file.readBytes())
    }

    @Test
    fun hashMismatchRetriesOnceFromScratchThenFails() {
        val info = available()
        val served = URL(info.url).readBytes()
        // A corrupt partial: the resumed file fails the hash, the fresh retry passes.
        part(info).writeBytes(ByteArray(served.size / 2))
        val file = runBlocking { UpdateChecker.download(app, info, { _, _, _ -> }, { false }) }
        assertArrayEquals(served, file.readBytes())

        val wrong = info.copy(sha256 = "ab".repeat(32))
        try {
            runBlocking { UpdateChecker.download(app, wrong, { _, _, _ -> }, { false }) }
            fail("a package that never matches its hash must fail")
        } catch (e: IOException) {
            assertEquals("SHA-256 mismatch", e.message)
        }
        assertFalse(part(wrong).exists())
    }

    @Test
    fun failureTexts() {
        assertEquals("Download failed. Please retry.", UpdateErrorText.of(null, 0))
        assertEquals("Not enough space. 50.0 MB required.", UpdateErrorText.of("no_space", 52_428_800))
        assertEquals("Download server unavailable.", UpdateErrorText.of("HTTP 416", 0))
        assertEquals("Package verification failed.", UpdateErrorText.of("SHA-256 mismatch", 0))
        assertEquals("Package verification failed.", UpdateErrorText.of("empty package", 0))
        assertEquals("Download paused. Check your connection.", UpdateErrorText.of("timeout", 0))
    }

    private fun available() = (UpdateChecker.checkDetailed("1.0.0") as UpdateCheckResult.Available).info

    /** The partial file download keeps for [info] (its name is the download's own rule). */
    private fun part(info: UpdateInfo) = File(app.cacheDir, "updates/TorvaRel-${info.version}-${info.sha256.take(12)}.apk.part")
        .apply { parentFile?.mkdirs() }

    private fun stub(path: String) = URL(System.getProperty("torvarel.backend") + path).readText()
}
