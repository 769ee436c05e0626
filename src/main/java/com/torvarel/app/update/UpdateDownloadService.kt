/*
 * Runs one update download at a time as a foreground service, reporting progress both into
 * UpdateState and a notification. The companion's start and cancel pack UpdateInfo fields or a
 * cancel action into intents. onStartCommand unpacks them, cancels any earlier job, goes
 * foreground and launches UpdateChecker.download on an IO scope. Success moves the state to READY
 * with the file path and swaps in a ready notification. A thrown error stores friendly text from
 * UpdateErrorText, and a cancel intent, a newer start or onDestroy cancels the job.
 */
package com.torvarel.app.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.torvarel.app.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground service that downloads the update package in the background.
 * Shows progress + a "ready to install" final notification.
 */
class UpdateDownloadService : Service() {

    /**
     * SupervisorJob keeps the scope usable after one download coroutine fails, so a later start
     * can still launch into it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var manager: NotificationManager
    private var job: Job? = null
    /**
     * The last 5% bucket posted; -1 matches no bucket, so the first progress callback of each
     * download always posts.
     */
    private var lastNotified = -1

    override fun onCreate() {
        super.onCreate()
        // onCreate runs before any onStartCommand, so manager and the channels exist before the
        // first notification is built.
        manager = getSystemService(NotificationManager::class.java)
        ensureChannels()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The cancel action cancels the job, clears the shared state and drops the foreground
        // notification before stopping.
        if (intent?.action == ACTION_CANCEL) {
            job?.cancel()
            UpdateState.reset()
            stopForegroundCompat()
            stopSelf()
            return START_NOT_STICKY
        }
        val url = intent?.getStringExtra(EXTRA_URL).orEmpty()
        val version = intent?.getStringExtra(EXTRA_VERSION).orEmpty()
        // Without a URL and version there is nothing to download, so the service stops without
        // launching anything.
        if (intent == null || url.isBlank() || version.isBlank()) {
            stopSelf(); return START_NOT_STICKY
        }
        // Missing extras fall back to an empty hash and size 0; force is always false here.
        val info = UpdateInfo(
            version = version, url = url,
            sha256 = intent.getStringExtra(EXTRA_SHA).orEmpty(),
            sizeBytes = intent.getLongExtra(EXTRA_SIZE, 0L),
            force = false,
        )
        // Cancelling before reassigning job means at most one download runs per service instance;
        // lastNotified restarts for the new download.
        job?.cancel()
        lastNotified = -1
        UpdateState.set(UpdateProgress(UpdatePhase.DOWNLOADING))
        // The service goes foreground with a 0% notification before the coroutine starts, so
        // progress updates replace an already shown notification.
        startForeground(NOTIF_PROGRESS, progressNotification(0))
        job = scope.launch {
            try {
                // isCancelled reads the launched coroutine's isActive, so job.cancel() reaches
                // the download loop.
                val file = UpdateChecker.download(
                    context = this@UpdateDownloadService,
                    info = info,
                    onProgress = { pct, got, total ->
                        UpdateState.set(UpdateProgress(
                            UpdatePhase.DOWNLOADING, pct, got, total))
                        notifyProgress(pct)
                    },
                    isCancelled = { !isActive },
                )
                // On success the file's length is reported as both received and total at 100%.
                UpdateState.set(UpdateProgress(
                    UpdatePhase.READY, 100,
                    file.length(), file.length(),
                    apkPath = file.absolutePath))
                notifyReady()
                stopForegroundCompat()
                // stopSelf(startId) stops the service only if no newer start has arrived since
                // this one.
                stopSelf(startId)
            } catch (ce: CancellationException) {
                // A newer start cancels this job too and then owns the state, the foreground
                // notification and the service; stopSelfResult stops only for the latest start.
                if (stopSelfResult(startId)) {
                    UpdateState.reset()
                    stopForegroundCompat()
                }
            } catch (t: Throwable) {
                // For example, a null message gives the generic retry text, and "HTTP 503" gives
                // "Download server unavailable."
                val msg = UpdateErrorText.of(t.message, info.sizeBytes)
                UpdateState.set(UpdateProgress(phase = UpdatePhase.FAILED, error = msg))
                manager.cancel(NOTIF_PROGRESS)
                stopForegroundCompat()
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        job?.cancel()
        // Cancelling the scope also cancels any child still running, so no callback touches the
        // service after it is destroyed.
        scope.cancel()
        super.onDestroy()
    }

    // ── notifications ───────────────────────────────────────────

    private fun ensureChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        manager.createNotificationChannel(NotificationChannel(
            CHANNEL_PROGRESS, "Update download",
            NotificationManager.IMPORTANCE_LOW))
        manager.createNotificationChannel(NotificationChannel(
            CHANNEL_READY, "Update ready",
            NotificationManager.IMPORTANCE_DEFAULT))
    }

    private fun progressNotification(percent: Int): Notification {
        // Out-of-range input is clamped, so 120 shows 100% and -3 shows 0%.
        val pct = percent.coerceIn(0, 100)
        return NotificationCompat.Builder(this, CHANNEL_PROGRESS)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Downloading update…")
            .setContentText("$pct%")
            .setProgress(100, pct, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openAppIntent())
            .addAction(0, "Cancel", cancelIntent())
            .build()
    }

    private fun notifyProgress(percent: Int) {
        // Integer division floors to a multiple of 5: 37 and 39 both map to 35, so 39 is skipped
        // and 40 posts again. The posted text still shows the exact percent, such as 37%.
        val bucket = percent / 5 * 5  // update at most every 5%
        if (bucket == lastNotified) return
        lastNotified = bucket
        manager.notify(NOTIF_PROGRESS, progressNotification(percent))
    }

    private fun notifyReady() {
        val n = NotificationCompat.Builder(this, CHANNEL_READY)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle("Update ready")
            .setContentText("Tap to install the new version.")
            .setAutoCancel(true)
            .setContentIntent(openAppIntent())
            .build()
        // The progress notification is removed first so only the ready notification remains.
        manager.cancel(NOTIF_PROGRESS)
        manager.notify(NOTIF_READY, n)
    }

    private fun openAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP lets an activity already on top receive the intent instead of a new
            // instance; the extra marks it as an install request.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_OPEN_INSTALL, true)
        }
        return PendingIntent.getActivity(this, 0, intent, pendingFlags())
    }

    private fun cancelIntent(): PendingIntent {
        val intent = Intent(this, UpdateDownloadService::class.java)
            .setAction(ACTION_CANCEL)
        return PendingIntent.getService(this, 1, intent, pendingFlags())
    }

    private fun stopForegroundCompat() {
        // From N the int flag form is used; older versions only have the boolean overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION") stopForeground(true)
        }
    }

    /**
     * FLAG_IMMUTABLE gives the explicit mutability Android 12 and later require;
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent.
     */
    private fun pendingFlags(): Int =
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    companion object {
        private const val CHANNEL_PROGRESS = "update_progress"
        private const val CHANNEL_READY = "update_ready"
        private const val NOTIF_PROGRESS = 4101
        private const val NOTIF_READY = 4102
        private const val ACTION_CANCEL = "com.torvarel.app.update.CANCEL"
        const val EXTRA_OPEN_INSTALL = "open_install"
        private const val EXTRA_URL = "url"
        private const val EXTRA_VERSION = "version"
        private const val EXTRA_SHA = "sha"
        private const val EXTRA_SIZE = "size"

        fun start(context: Context, info: UpdateInfo) {
            val i = Intent(context, UpdateDownloadService::class.java).apply {
                putExtra(EXTRA_URL, info.url)
                putExtra(EXTRA_VERSION, info.version)
                putExtra(EXTRA_SHA, info.sha256)
                putExtra(EXTRA_SIZE, info.sizeBytes)
            }
            // startForegroundService requires the service to call startForeground soon;
            // onStartCommand does that for intents with valid extras.
            ContextCompat.startForegroundService(context, i)
        }

        fun cancel(context: Context) {
            // Cancel goes through startService, so if the service is not running it starts, resets
            // state and stops at once.
            val i = Intent(context, UpdateDownloadService::class.java).setAction(ACTION_CANCEL)
            context.startService(i)
        }
    }
}
