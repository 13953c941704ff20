package kr.co.fenrirex.setopupdater.model

/**
 * 한 개의 앱 항목을 표현.
 *
 * 런타임에 채워지는 두 필드:
 *  - [installedVersion]: 설치된 버전
 *  - [isInstalled]: 시스템에 패키지가 설치되어 있는지
 */
data class AppInfo(
    val name: String,
    val packageId: String,
    val latestVersion: Int,
    val apkUrl: String,
    val autoUpdate: Boolean,
    val postInstall: PostInstall,
    val entryPoint: String,
    val keepAlive: Boolean,

    var installedVersion: Int = 0,
    var isInstalled: Boolean = false,
) {
    /** Installed, but older than the remote latest version. */
    val needsUpdate: Boolean
        get() = isInstalled && latestVersion > installedVersion

    /**
     * Recomputed on every read, so it follows later changes to installedVersion and isInstalled.
     * An installed version equal to or above latestVersion counts as INSTALLED.
     */
    val status: AppStatus
        get() = when {
            !isInstalled -> AppStatus.NOT_INSTALLED
            needsUpdate  -> AppStatus.UPDATE_AVAILABLE
            else         -> AppStatus.INSTALLED
        }
}
