package kr.co.fenrirex.setopupdater.data

import android.content.Context

/** 마지막으로 받은 앱 목록, 동기화 시각, 모니터를 끈 패키지를 SharedPreferences 에 보관. */
class CacheStore(context: Context) {
    private val prefs = context.getSharedPreferences("updater_cache", Context.MODE_PRIVATE)

    var rawJson: String?
        get() = prefs.getString(KEY_RAW_JSON, null)
        set(value) = prefs.edit().putString(KEY_RAW_JSON, value).apply()

    /** Time of the last successful sync in epoch milliseconds; 0 means never. */
    var lastSyncedAt: Long
        get() = prefs.getLong(KEY_LAST_SYNCED_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_SYNCED_AT, value).apply()

    val disabledMonitorPackages: Set<String>
        get() = prefs.getStringSet(KEY_DISABLED_MONITORS, null)?.toSet() ?: emptySet()

    fun isMonitorEnabled(packageId: String): Boolean = packageId !in disabledMonitorPackages

    fun setMonitorEnabled(packageId: String, enabled: Boolean) {
        val disabled = if (enabled) disabledMonitorPackages - packageId else disabledMonitorPackages + packageId
        prefs.edit().putStringSet(KEY_DISABLED_MONITORS, disabled).apply()
    }

    private companion object {
        const val KEY_RAW_JSON = "raw_json"
        const val KEY_LAST_SYNCED_AT = "last_synced_at"
        const val KEY_DISABLED_MONITORS = "disabled_monitors"
    }
}
