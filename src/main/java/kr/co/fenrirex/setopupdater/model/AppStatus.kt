package kr.co.fenrirex.setopupdater.model

/**
 * The value reported by AppInfo.status, chosen from isInstalled and the version comparison.
 */
enum class AppStatus {
    NOT_INSTALLED,      // 설치되지 않음
    UPDATE_AVAILABLE,   // 업데이트 있음
    INSTALLED,          // 설치 완료
}
