package kr.co.fenrirex.setopupdater

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kr.co.fenrirex.setopupdater.receiver.InstallReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class InstallFlowTest : AppTest() {
    private val downloads get() = app.getSystemService(DownloadManager::class.java)!!
    private val dm get() = shadowOf(downloads)

    /** The queued download ids, oldest first. */
    private fun ids(): List<Long> = downloads.query(DownloadManager.Query()).use { c ->
        generateSequence { if (c.moveToNext()) c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)) else null }.toList().sorted()
    }

    /** Puts [apk] (a test APK, or nothing) at the download's destination, sets its status and broadcasts completion. */
    private fun completeDownload(id: Long, apk: String?, status: Int = DownloadManager.STATUS_SUCCESSFUL): String {
        val request = shadowOf(dm.getRequest(id))
        val path = request.destination.path!!
        if (apk != null) javaClass.getResourceAsStream("/apk/$apk.apk")!!.use { it.copyTo(File(path).outputStream()) }
        request.status = status
        val intent = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        val receiver = shadowOf(app).getReceiversForIntent(intent).single { it is InstallReceiver }
        shadowOf(shadowOf(receiver).originalPendingResult).future.get(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        return path
    }

    private fun shellLines() = deviceLines().filter { !it.startsWith("su") }

    private fun listChangedCount() =
        shadowOf(app).broadcastIntents.count { it.action == InstallReceiver.ACTION_PKG_LIST_CHANGED }

    @Test fun installButtonEnqueuesApkOrRefusesBlankUrl() {
        val activity = launchSynced()
        row(activity, 2).primaryAction.performClick()
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(ids()[0]))
        assertEquals("http://127.0.0.1:8080/apk/agent-1.apk", request.uri.toString())
        assertEquals("시스템 에이전트 다운로드", request.title)
        val downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        assertEquals(Uri.fromFile(File(downloads, "agent-1.apk")), request.destination)
        assertEquals("시스템 에이전트 다운로드 대기열에 추가", ShadowToast.getTextOfLatestToast())

        row(activity, 3).primaryAction.performClick()
        assertEquals(1, dm.requestCount)
        assertEquals("APK 주소가 없습니다", ShadowToast.getTextOfLatestToast())
    }

    @Test fun downloadMonitorReportsOutcomeAndStopsPolling() {
        val activity = launchSynced()
        row(activity, 2).primaryAction.performClick()
        row(activity, 0).primaryAction.performClick()
        shadowOf(dm.getRequest(ids()[0])).status = DownloadManager.STATUS_SUCCESSFUL
        shadowOf(dm.getRequest(ids()[1])).status = DownloadManager.STATUS_FAILED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowToast.showedToast("시스템 에이전트 다운로드 완료, 설치 진행"))
        assertTrue(ShadowToast.showedToast("미디어 플레이어 다운로드 실패: 코드 0"))
        val shown = ShadowToast.shownToastCount()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test fun completedDownloadInstallsNotifiesAndRunsPostInstall() {
        val activity = launchSynced()
        (0..2).forEach { row(activity, it).primaryAction.performClick() }
        val (playerId, launcherId, agentId) = ids()
        install("com.example.agent", 1) // what pm install does on the device
        val agent = completeDownload(agentId, "com.example.agent")
        assertEquals(1, listChangedCount())
        assertEquals("설치됨", row(activity, 2).statusChip.text.toString())

        val player = completeDownload(playerId, "com.example.player")
        val launcher = completeDownload(launcherId, "com.example.launcher")
        assertEquals(listOf(
            "pm install -r $agent", "am startservice -n com.example.agent/.AgentService",
            "pm install -r $player", "am start -n com.example.player/.MainActivity",
            "pm install -r $launcher",
        ), shellLines())
        assertEquals(3, listChangedCount())
    }

    @Test fun failedOrSkippedDownloadsInstallNothing() {
        val activity = launchSynced()
        (0..2).forEach { row(activity, it).primaryAction.performClick() }
        val (failedId, missingId, selfId) = ids()
        completeDownload(failedId, "com.example.player", DownloadManager.STATUS_FAILED)
        val missing = completeDownload(missingId, null) // pm install fails: no such file
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val notApk = downloads.enqueue(
            DownloadManager.Request(Uri.parse("http://127.0.0.1:8080/a.zip")).setDestinationUri(Uri.fromFile(File(dir, "a.zip"))))
        completeDownload(notApk, null)
        assertEquals(listOf("pm install -r $missing"), shellLines())
        assertEquals(0, listChangedCount())

        val self = completeDownload(selfId, "kr.co.fenrirex.setopupdater")
        waitFor("detached install") { "pm install -r $self" in shellLines() }
        assertEquals(2, shellLines().size)
        assertEquals(0, listChangedCount())
    }
}
