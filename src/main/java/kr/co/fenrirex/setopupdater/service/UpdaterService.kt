package kr.co.fenrirex.setopupdater.service

import android.app.DownloadManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kr.co.fenrirex.setopupdater.data.AppMonitor
import kr.co.fenrirex.setopupdater.data.CacheStore
import kr.co.fenrirex.setopupdater.data.UpdaterApi
import kr.co.fenrirex.setopupdater.model.AppInfo
import kr.co.fenrirex.setopupdater.util.ShellExec

/**
 * 백그라운드 서비스. 시작할 때와 그 뒤 [PASS_INTERVAL_MS] 마다:
 *   1. 앱 목록을 받아 캐시 (서버가 안 되면 캐시된 목록으로)
 *   2. autoUpdate 앱 중 업데이트가 있는 것을 다운로드 (설치는 InstallReceiver)
 *   3. 모니터가 켜진 keepAlive 앱이 떠 있지 않으면 root 로 시작
 */
class UpdaterService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        scope.launch {
            while (isActive) {
                runCatching { runPass() }.onFailure { Log.w(TAG, "pass failed", it) }
                delay(PASS_INTERVAL_MS)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun runPass() {
        val cache = CacheStore(applicationContext)
        val json = runCatching { UpdaterApi.fetchAppList() }
            .onSuccess {
                cache.rawJson = it
                cache.lastSyncedAt = System.currentTimeMillis()
            }
            .onFailure { Log.w(TAG, "fetch failed, using the cached list", it) }
            .getOrElse { cache.rawJson } ?: return
        for (app in UpdaterApi.parse(json)) {
            app.installedVersion = AppMonitor.installedVersionCode(applicationContext, app.packageId) ?: continue
            app.isInstalled = true
            if (app.autoUpdate && app.needsUpdate && app.apkUrl.isNotBlank()) {
                enqueueDownload(applicationContext, app)
            }
            if (app.keepAlive && app.entryPoint.isNotBlank() && cache.isMonitorEnabled(app.packageId) &&
                !ShellExec.runAsRoot("pidof ${ShellExec.shellQuote(app.packageId)}").ok
            ) {
                Log.d(TAG, "keep-alive: starting ${app.packageId}")
                ShellExec.runAsRoot("am start -n ${ShellExec.shellQuote("${app.packageId}/${app.entryPoint}")}")
            }
        }
    }

    companion object {
        private const val TAG = "UpdaterService"
        private const val PASS_INTERVAL_MS = 30 * 60 * 1000L

        fun start(context: Context) {
            context.startService(Intent(context, UpdaterService::class.java))
        }

        /** Download the APK via DownloadManager; InstallReceiver installs it once complete. */
        fun enqueueDownload(context: Context, app: AppInfo): Long {
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val req = DownloadManager.Request(Uri.parse(app.apkUrl)).apply {
                setTitle("${app.name} 다운로드")
                setAllowedOverRoaming(false)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                // Save under the app-private Downloads directory.
                setDestinationInExternalFilesDir(
                    context, Environment.DIRECTORY_DOWNLOADS,
                    app.apkUrl.substringAfterLast('/'),
                )
            }
            val id = dm.enqueue(req)
            Log.d(TAG, "enqueued downloadId=$id url=${app.apkUrl}")
            return id
        }
    }
}
