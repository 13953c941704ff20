package kr.co.fenrirex.setopupdater

import android.app.DownloadManager
import kr.co.fenrirex.setopupdater.data.CacheStore
import kr.co.fenrirex.setopupdater.service.UpdaterService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class UpdaterServiceTest : AppTest() {
    private val service = Robolectric.buildService(UpdaterService::class.java)

    @After fun stopService() {
        service.destroy()
    }

    /** Each list ends with a monitored keepAlive app, whose start marks the end of the pass. */
    private fun startPassUntil(lastStart: String) {
        service.create()
        waitFor(lastStart) { "am start -n $lastStart" in deviceLines() }
    }

    @Test fun passDownloadsOnlyAutoUpdateAppsThatNeedIt() {
        val list = """[
            {"packageId":"a.off","latestVersion":2,"apkUrl":"http://127.0.0.1:8080/off.apk","autoUpdate":false},
            {"packageId":"a.current","latestVersion":2,"apkUrl":"http://127.0.0.1:8080/current.apk","autoUpdate":true},
            {"packageId":"a.old","latestVersion":2,"apkUrl":"http://127.0.0.1:8080/old.apk","autoUpdate":true},
            {"packageId":"a.kept","keepAlive":true,"entryPoint":".Main"}]"""
        serveList(list)
        install("a.off", 1); install("a.current", 2); install("a.old", 1); install("a.kept", 1)
        startPassUntil("a.kept/.Main")
        val downloads = app.getSystemService(DownloadManager::class.java)!!
        assertEquals(1, shadowOf(downloads).requestCount)
        val uri = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI)) }
        assertEquals("http://127.0.0.1:8080/old.apk", uri)
        assertEquals(list, CacheStore(app).rawJson)
    }

    @Test fun passStartsMonitoredKeepAliveAppsFromCachedListWhenServerIsDown() {
        server.stop(0)
        val cache = CacheStore(app)
        cache.rawJson = """[{"packageId":"k.off","keepAlive":true,"entryPoint":".Main"},
            {"packageId":"k.on","keepAlive":true,"entryPoint":".Main"}]"""
        cache.setMonitorEnabled("k.off", false)
        install("k.off", 1); install("k.on", 1)
        startPassUntil("k.on/.Main")
        assertFalse(deviceLines().any { "k.off" in it })
    }
}
