/*
 * Installs APKs that DownloadManager has just finished downloading, using root shell commands, and
 * then optionally starts the installed app. onReceive hands each completed download id to a
 * background thread. handleDownload checks the download and takes one of two paths: a detached
 * install for this app's own package, or a blocking install followed by a package-list broadcast.
 * After that blocking install, runPostInstallAction looks up the package in the cached JSON list
 * to decide whether to launch an activity or start a service.
 */
package kr.co.fenrirex.setopupdater.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kr.co.fenrirex.setopupdater.data.CacheStore
import kr.co.fenrirex.setopupdater.data.UpdaterApi
import kr.co.fenrirex.setopupdater.model.PostInstall
import kr.co.fenrirex.setopupdater.util.ShellExec

/**
 * DownloadManager가 다운로드를 완료하면 broadcast가 들어옵니다.
 * 이 클래스는 그 broadcast를 받아서:
 *   1. root 셸로 사일런트 설치 (`pm install -r`)
 *   2. postInstall 정책이 launch/service이면 entryPoint를 시작
 */
class InstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive action=${intent.action}")
        when (intent.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                // A missing download id comes back as the -1L default, and such broadcasts are
                // ignored.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (downloadId == -1L) return
                // goAsync keeps the broadcast alive while the thread works, and the finish call in
                // the finally block releases it even when the install throws.
                val pending = goAsync()
                Thread {
                    try {
                        handleDownload(context, downloadId)
                    } catch (e: Exception) {
                        Log.w(TAG, "install error", e)
                    } finally {
                        pending.finish()
                    }
                }.start()
            }
        }
    }

    private fun handleDownload(context: Context, downloadId: Long) {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = dm.query(DownloadManager.Query().setFilterById(downloadId))
        if (cursor == null) { Log.w(TAG, "no cursor for id=$downloadId"); return }

        cursor.use { c ->
            if (!c.moveToFirst()) { Log.w(TAG, "cursor empty for id=$downloadId"); return }
            // Only a download whose status is STATUS_SUCCESSFUL goes on to be installed; failed or
            // paused downloads are only logged.
            val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                Log.w(TAG, "download not successful, status=$status")
                return
            }
            val uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) ?: return
            val apkPath = uri.removePrefix("file://")

            if (!apkPath.endsWith(".apk", ignoreCase = true)) {
                Log.d(TAG, "not an apk, skipping: $apkPath")
                return
            }

            // 자기 자신 업데이트 — detached background install
            val packageId = apkPackageName(context, apkPath)
            // Replacing this app's own package would end its process, so pm runs under setsid in
            // the background with its output discarded. The 10-second timeout only covers spawning
            // that shell. This path skips both the broadcast and the post-install step.
            if (packageId == context.packageName) {
                Log.d(TAG, "self-update: detached install $apkPath")
                val innerCmd = "pm install -r ${ShellExec.shellQuote(apkPath)}"
                ShellExec.runAsRoot(
                    "setsid sh -c ${ShellExec.shellQuote(innerCmd)} </dev/null >/dev/null 2>&1 &",
                    10_000L
                )
                return
            }

            Log.d(TAG, "running: pm install -r $apkPath")
            // A normal install blocks for up to 120 seconds, and a failed result returns before
            // anything further happens.
            val result = ShellExec.runAsRoot(
                "pm install -r ${ShellExec.shellQuote(apkPath)}",
                120_000L
            )
            Log.d(TAG, "install exit=${result.exitCode} stdout=${result.stdout} stderr=${result.stderr}")
            if (!result.ok) {
                Log.w(TAG, "install failed: ${result.stderr}")
                return
            }

            // 패키지 리스트 변화 알림
            context.sendBroadcast(
                Intent(ACTION_PKG_LIST_CHANGED).setPackage(context.packageName)
            )

            runPostInstallAction(context, apkPath)
        }
    }

    /**
     * Yields null when the archive can't be read or parsing throws, so callers must handle a
     * missing package name.
     */
    private fun apkPackageName(context: Context, apkPath: String): String? = try {
        context.packageManager.getPackageArchiveInfo(apkPath, 0)?.packageName
    } catch (e: Exception) {
        Log.w(TAG, "getPackageArchiveInfo failed for $apkPath", e); null
    }

    private fun runPostInstallAction(context: Context, apkPath: String) {
        val packageId = apkPackageName(context, apkPath)
        if (packageId.isNullOrBlank()) {
            Log.w(TAG, "could not extract package from $apkPath")
            return
        }

        // Without cached JSON there is no policy to apply. With it, only the first entry whose
        // packageId matches the APK is used.
        val rawJson = CacheStore(context).rawJson ?: return
        val entry = UpdaterApi.parse(rawJson).firstOrNull { it.packageId == packageId } ?: return
        // An action runs only if the entry has a non-blank entryPoint and a LAUNCH or SERVICE
        // policy.
        if (entry.entryPoint.isBlank() || entry.postInstall == PostInstall.NONE) return

        Log.d(TAG, "post-install action ${entry.postInstall} on $packageId")
        when (entry.postInstall) {
            // The package id and entryPoint are joined as "package/entryPoint" and quoted as one
            // component argument for am.
            PostInstall.LAUNCH -> ShellExec.runAsRoot(
                "am start -n ${ShellExec.shellQuote("${entry.packageId}/${entry.entryPoint}")}"
            )
            PostInstall.SERVICE -> ShellExec.runAsRoot(
                "am startservice -n ${ShellExec.shellQuote("${entry.packageId}/${entry.entryPoint}")}"
            )
            PostInstall.NONE -> { /* no-op */ }
        }
    }

    companion object {
        private const val TAG = "InstallReceiver"
        const val ACTION_PKG_LIST_CHANGED = "kr.co.fenrirex.setopupdater.PKG_LIST_CHANGED"
    }
}
