package kr.co.fenrirex.setopupdater.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kr.co.fenrirex.setopupdater.model.AppInfo
import kr.co.fenrirex.setopupdater.model.PostInstall
import org.json.JSONArray

/** 업데이트 서버에서 앱 목록(JSON 배열)을 받아오고 [AppInfo] 로 읽는다. */
object UpdaterApi {
    /** The list's address, a setting: the JVM system property `updater.url`. */
    private const val DEFAULT_URL = "http://127.0.0.1:8080/apps.json"

    /** Returns the list's body; an unreachable server or a non-2xx answer throws. */
    fun fetchAppList(): String {
        val conn = URL(System.getProperty("updater.url", DEFAULT_URL)).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 10000
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    /** One [AppInfo] per entry; an absent key takes the empty/false/0 value. */
    fun parse(json: String): List<AppInfo> {
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            AppInfo(
                name = o.optString("name"),
                packageId = o.optString("packageId"),
                latestVersion = o.optInt("latestVersion"),
                apkUrl = o.optString("apkUrl"),
                autoUpdate = o.optBoolean("autoUpdate"),
                postInstall = PostInstall.fromString(o.optString("postInstall")),
                entryPoint = o.optString("entryPoint"),
                keepAlive = o.optBoolean("keepAlive"),
            )
        }
    }
}
