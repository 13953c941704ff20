package kr.co.fenrirex.setopupdater

import android.view.View
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kr.co.fenrirex.setopupdater.data.CacheStore
import kr.co.fenrirex.setopupdater.data.UpdaterApi
import kr.co.fenrirex.setopupdater.model.PostInstall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    @Test fun startShowsCachedListThenSyncsFromServer() {
        val answer = CountDownLatch(1)
        serveList(appsJson) { answer.await() }
        val cache = CacheStore(app)
        cache.rawJson = """[{"name":"캐시 앱","packageId":"com.example.cached"}]"""

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(1, rows(activity).adapter!!.itemCount)
        assertEquals("캐시 앱", row(activity, 0).appName.text.toString())
        assertEquals(app.getString(R.string.last_synced_never), activity.text(R.id.lastSynced))

        answer.countDown()
        waitFor("sync") { rows(activity).adapter!!.itemCount == 4 }
        assertEquals(appsJson, cache.rawJson)
        assertTrue(cache.lastSyncedAt > 0)
        assertTrue(activity.text(R.id.lastSynced).startsWith("마지막 동기화"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress)!!.visibility)
    }

    @Test fun refreshWithServerDownShowsFailureAndUnlocks() {
        val activity = launchSynced()
        // A socket that takes connections but never answers; closing it resets the waiting one.
        ServerSocket(0).use { down ->
            System.setProperty("updater.url", "http://127.0.0.1:${down.localPort}/apps.json")
            activity.findViewById<View>(R.id.refreshButton)!!.performClick()
            assertFalse(activity.findViewById<View>(R.id.refreshButton)!!.isEnabled)
        }
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("동기화 실패: ") == true }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress)!!.visibility)
        assertTrue(activity.findViewById<View>(R.id.refreshButton)!!.isEnabled)
    }

    @Test fun rowsShowInstalledVersionsAndState() {
        install("com.example.player", 3)
        install("com.example.launcher", 2)
        val activity = launchSynced()
        // name, installed version, chip, button, button enabled, auto-update, monitor toggle shown
        val expected = listOf(
            listOf("미디어 플레이어", "설치 버전 3", "업데이트 있음", "업데이트", true, "자동 업데이트 켜짐", true),
            listOf("홈 런처", "설치 버전 2", "설치됨", "설치됨", false, "자동 업데이트 꺼짐", false),
            listOf("시스템 에이전트", "설치 안 됨", "미설치", "설치", true, "자동 업데이트 켜짐", false),
            listOf("날씨 위젯", "설치 안 됨", "미설치", "설치", true, "자동 업데이트 꺼짐", false),
        )
        expected.forEachIndexed { i, want ->
            val b = row(activity, i)
            assertEquals(want, listOf(b.appName.text.toString(), b.versionInstalled.text.toString(),
                b.statusChip.text.toString(), b.primaryAction.text.toString(), b.primaryAction.isEnabled,
                b.autoUpdateLabel.text.toString(), b.monitorToggle.visibility == View.VISIBLE))
        }
        assertEquals("최신 버전 5", row(activity, 0).versionLatest.text.toString())
    }

    @Test fun monitorToggleFlipsStoredStateAndStartsAppWhenEnabled() {
        install("com.example.player", 5)
        val activity = launchSynced()
        assertEquals("모니터링 중지", row(activity, 0).monitorToggle.text.toString())

        row(activity, 0).monitorToggle.performClick()
        assertFalse(CacheStore(app).isMonitorEnabled("com.example.player"))
        assertEquals("모니터링 시작", row(activity, 0).monitorToggle.text.toString())

        row(activity, 0).monitorToggle.performClick()
        assertTrue(CacheStore(app).isMonitorEnabled("com.example.player"))
        assertEquals("모니터링 중지", row(activity, 0).monitorToggle.text.toString())
        waitFor("am start") { "am start -n com.example.player/.MainActivity" in deviceLines() }
    }

    @Test fun rootStatusDotAndVersionBadge() {
        val activity = launchSynced()
        waitFor("root check") { shadowOf(activity.findViewById<View>(R.id.rootStatus)!!.background).createdFromResId == R.drawable.bg_dot_success }
        assertEquals("v1.0.0", activity.text(R.id.versionBadge))

        deviceRoot.resolve("no-root").createNewFile()
        val denied = launchSynced()
        waitFor("root check") { shadowOf(denied.findViewById<View>(R.id.rootStatus)!!.background).createdFromResId == R.drawable.bg_dot_error }
    }

    @Test fun parseFillsMissingKeysAndUnknownPostInstall() {
        val apps = UpdaterApi.parse("""[{"name":"a","packageId":"p","postInstall":"reboot"},{"postInstall":"SERVICE","keepAlive":true}]""")
        assertEquals(listOf("a", "p", 0, "", false, PostInstall.NONE, "", false),
            apps[0].run { listOf(name, packageId, latestVersion, apkUrl, autoUpdate, postInstall, entryPoint, keepAlive) })
        assertEquals(PostInstall.SERVICE, apps[1].postInstall)
        assertTrue(apps[1].keepAlive)
    }
}
