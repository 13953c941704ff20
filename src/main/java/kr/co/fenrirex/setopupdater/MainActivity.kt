/*
 * Main screen of the updater. It renders the app list from the JSON that was last cached, then
 * refreshes it from the server, filling in each entry's installed version before handing the list
 * to the grid adapter. Download taps go to UpdaterService, and a coroutine polls DownloadManager
 * for the outcome. Monitor toggles are stored in CacheStore and trigger a re-render, as do
 * PKG_LIST_CHANGED broadcasts received between onStart and onStop. The screen also shows a
 * root-status dot and the version label, and runs the RustDesk setup on request.
 */
package kr.co.fenrirex.setopupdater

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.fenrirex.setopupdater.bridge.RustDeskSetup
import kr.co.fenrirex.setopupdater.data.AppMonitor
import kr.co.fenrirex.setopupdater.data.CacheStore
import kr.co.fenrirex.setopupdater.data.UpdaterApi
import kr.co.fenrirex.setopupdater.databinding.ActivityMainBinding
import kr.co.fenrirex.setopupdater.model.AppInfo
import kr.co.fenrirex.setopupdater.receiver.InstallReceiver
import kr.co.fenrirex.setopupdater.service.UpdaterService
import kr.co.fenrirex.setopupdater.ui.AppListAdapter
import kr.co.fenrirex.setopupdater.util.ShellExec

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
    }

    private lateinit var binding: ActivityMainBinding
    private lateinit var adapter: AppListAdapter
    /**
     * Shared by sync, renderJson, onMonitorToggle and the broadcast receiver: it holds the raw
     * list JSON, the last sync time and the per-package monitor flags.
     */
    private lateinit var cache: CacheStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        cache = CacheStore(applicationContext)
        // Tapping an item's main button calls onPrimaryAction, and its monitor switch calls
        // onMonitorToggle; both receive the AppInfo of the tapped item.
        adapter = AppListAdapter(
            ::onPrimaryAction,
            ::onMonitorToggle
        )
        // The column count comes from a resource so it can differ by configuration;
        // onConfigurationChanged reads it again.
        binding.recycler.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_span))
        binding.recycler.adapter = adapter

        binding.refreshButton.setOnClickListener { sync() }
        binding.rustdeskSetupButton.setOnClickListener { applyRustDeskSetup() }

        UpdaterService.start(this)
        // Rendering the cached JSON first keeps a list on screen while the network sync runs.
        loadCachedThenSync()
        checkRoot()

        // Version label, read from PackageManager.
        showVersion()
    }

    /**
     * Apply the RustDesk configuration on demand from the main screen.
     * Runs off the main thread and reports the outcome in a Toast.
     */
    private fun applyRustDeskSetup() {
        // The button stays disabled while the apply runs and is re-enabled only after a result
        // comes back, so a second tap cannot start a parallel apply.
        binding.rustdeskSetupButton.isEnabled = false
        Toast.makeText(
            this, R.string.rustdesk_setup_applying, Toast.LENGTH_SHORT,
        ).show()
        // lifecycleScope is cancelled when the activity is destroyed, so the result Toast is then
        // never shown.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                RustDeskSetup.apply(applicationContext)
            }
            binding.rustdeskSetupButton.isEnabled = true
            Toast.makeText(
                this@MainActivity, result.message, Toast.LENGTH_LONG,
            ).show()
        }
    }

    private fun showVersion() {
        // If the lookup throws or versionName is null, the badge reads "v?".
        val versionName = runCatching {
            packageManager.getPackageInfo(packageName, 0).versionName
        }.getOrNull()
        binding.versionBadge.text = "v${versionName ?: "?"}"
    }

    private fun checkRoot() {
        lifecycleScope.launch {
            // The root probe runs on the IO dispatcher so the main thread is not blocked; the dot
            // is updated back on the main thread.
            val hasRoot = withContext(Dispatchers.IO) { ShellExec.hasRoot() }
            binding.rootStatus.setBackgroundResource(
                if (hasRoot) R.drawable.bg_dot_success else R.drawable.bg_dot_error
            )
        }
    }

    private fun loadCachedThenSync() {
        // On a first run rawJson is null, so nothing is drawn until sync succeeds.
        cache.rawJson?.let { renderJson(it) }
        sync()
    }

    private fun sync() {
        binding.progress.visibility = View.VISIBLE
        binding.refreshButton.isEnabled = false
        lifecycleScope.launch {
            // Exceptions from the fetch are captured in result rather than crashing the coroutine,
            // so both outcomes reach the UI code below.
            val result = runCatching { withContext(Dispatchers.IO) { UpdaterApi.fetchAppList() } }
            // The progress bar and button are restored before branching, so they recover on
            // success and on failure alike.
            binding.progress.visibility = View.GONE
            binding.refreshButton.isEnabled = true
            result.onSuccess { json ->
                cache.rawJson = json
                // The timestamp is stored before renderJson, so the label it builds shows this
                // sync rather than the previous one.
                cache.lastSyncedAt = System.currentTimeMillis()
                renderJson(json)
            }.onFailure { e ->
                Log.w(TAG, "sync failed", e)
                Toast.makeText(this@MainActivity,
                    getString(R.string.sync_failed_fmt, e.message ?: ""),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun renderJson(json: String) {
        // Parsing runs on every render, so installed versions are read fresh each time the list is
        // drawn.
        val apps = UpdaterApi.parse(json).map { fillInstalled(it) }
        adapter.submit(apps, cache.disabledMonitorPackages)
        binding.lastSynced.text = formatLastSynced(cache.lastSyncedAt)
    }

    private fun fillInstalled(app: AppInfo): AppInfo {
        // A null result means the package is not installed; for example, 42 gives installedVersion
        // 42 and isInstalled true, while null gives 0 and false.
        val v = AppMonitor.installedVersionCode(applicationContext, app.packageId)
        app.installedVersion = v ?: 0
        app.isInstalled = v != null
        return app
    }

    /** Download the APK via DownloadManager. */
    private fun onPrimaryAction(app: AppInfo) {
        if (app.apkUrl.isBlank()) {
            Toast.makeText(this, R.string.no_apk_url, Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(this, getString(R.string.queue_download_fmt, app.name), Toast.LENGTH_SHORT).show()
        // The id returned by the service is the DownloadManager row that the poller follows.
        val id = UpdaterService.enqueueDownload(this, app)
        monitorDownload(id, app.name)
    }

    /**
     * Poll the DownloadManager row for [downloadId] once a second until it
     * reaches a terminal state (SUCCESSFUL/FAILED) or disappears. Logs
     * progress and reports the outcome in Toasts.
     *
     * Stops when the activity scope is cancelled.
     */
    private fun monitorDownload(downloadId: Long, appName: String) {
        lifecycleScope.launch {
            val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            var lastPct = -1
            while (isActive) {
                // The delay comes before the query, so the first check happens one second after
                // the download is queued.
                delay(1000)
                val cursor = dm.query(DownloadManager.Query().setFilterById(downloadId))
                // A null cursor or an empty result means the row no longer exists, so polling
                // stops after one Toast.
                if (cursor == null || !cursor.moveToFirst()) {
                    cursor?.close()
                    Toast.makeText(this@MainActivity,
                        "$appName: 다운로드 정보 없음", Toast.LENGTH_LONG).show()
                    return@launch
                }
                // use() closes the cursor on every path, including the return@launch exits below.
                cursor.use { c ->
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
                    val bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    Log.d(TAG, "download $downloadId: status=$status reason=$reason $bytes/$total")
                    when (status) {
                        DownloadManager.STATUS_PENDING -> {
                            Log.d(TAG, "$appName: 대기중")
                        }
                        DownloadManager.STATUS_PAUSED -> {
                            Log.d(TAG, "$appName: 일시정지 reason=$reason")
                        }
                        DownloadManager.STATUS_RUNNING -> {
                            // A total of 0 or less means the size is not known yet, so no
                            // percentage is computed.
                            if (total > 0) {
                                // The division is done in Long before narrowing, so 3,700,000 of
                                // 10,000,000 bytes gives 37.
                                val pct = (bytes * 100 / total).toInt()
                                // lastPct holds the last logged percentage; starting at -1 lets
                                // 0% be logged once. Only multiples of 10 are logged, and each
                                // only once, e.g. 37% is skipped and 40% is logged once even
                                // across several polls.
                                if (pct != lastPct && pct % 10 == 0) {
                                    Log.d(TAG, "$appName: $pct%")
                                    lastPct = pct
                                }
                            }
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // This only reports the finished download; the coroutine starts no
                            // installation itself.
                            Toast.makeText(this@MainActivity,
                                "$appName 다운로드 완료, 설치 진행", Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        DownloadManager.STATUS_FAILED -> {
                            Toast.makeText(this@MainActivity,
                                "$appName 다운로드 실패: ${failReason(reason)}",
                                Toast.LENGTH_LONG).show()
                            return@launch
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps DownloadManager's named error codes to messages; any other reason from 400 to 599 shows
     * as "HTTP 503" for 503, and anything else shows as its raw code.
     */
    private fun failReason(reason: Int): String = when (reason) {
        DownloadManager.ERROR_CANNOT_RESUME -> "재개 불가"
        DownloadManager.ERROR_DEVICE_NOT_FOUND -> "저장소 없음"
        DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "파일이 이미 존재함"
        DownloadManager.ERROR_FILE_ERROR -> "파일 쓰기 오류"
        DownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP 데이터 오류"
        DownloadManager.ERROR_INSUFFICIENT_SPACE -> "저장 공간 부족"
        DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "리다이렉션 너무 많음"
        DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "HTTP 응답 처리 불가 (404 등)"
        DownloadManager.ERROR_UNKNOWN -> "알 수 없는 오류"
        else -> if (reason in 400..599) "HTTP $reason" else "코드 $reason"
    }

    private fun onMonitorToggle(app: AppInfo) {
        // The new state is the inverse of the stored one, so each tap flips the flag.
        val enable = !cache.isMonitorEnabled(app.packageId)
        cache.setMonitorEnabled(app.packageId, enable)
        // Redraws from the cached JSON rather than the network, so the switch reflects the new
        // flag at once.
        cache.rawJson?.let { renderJson(it) }

        // When the user enables monitoring, also start the app once as root.
        if (enable && app.entryPoint.isNotBlank()) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // The component is built as package/entryPoint, e.g. "com.example.a/.Main",
                    // and quoted so the root shell receives it as a single argument.
                    ShellExec.runAsRoot("am start -n ${ShellExec.shellQuote("${app.packageId}/${app.entryPoint}")}")
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (binding.recycler.layoutManager as? GridLayoutManager)?.spanCount =
            resources.getInteger(R.integer.grid_span)
    }

    // Re-render the list from the cached JSON when a PKG_LIST_CHANGED
    // broadcast arrives.
    private val pkgListChangedReceiver = object : BroadcastReceiver() {
        // Redrawing runs fillInstalled again, so install and removal changes appear without a
        // network sync.
        override fun onReceive(c: Context, i: Intent) {
            Log.d(TAG, "pkg list changed → re-render")
            cache.rawJson?.let { renderJson(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(InstallReceiver.ACTION_PKG_LIST_CHANGED)
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                pkgListChangedReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED,
            )
        } else {
            registerReceiver(pkgListChangedReceiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        // unregisterReceiver throws if the receiver is not registered; runCatching ignores that.
        runCatching { unregisterReceiver(pkgListChangedReceiver) }
    }

    private fun formatLastSynced(ts: Long): String {
        // A timestamp of 0 or less means no sync has succeeded yet.
        if (ts <= 0L) return getString(R.string.last_synced_never)
        // A new formatter is built on each call, using the device's current locale.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return getString(R.string.last_synced_fmt, fmt.format(Date(ts)))
    }
}
