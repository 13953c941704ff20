package kr.co.fenrirex.setopupdater.bridge

import android.content.Context
import kr.co.fenrirex.setopupdater.data.AppMonitor
import kr.co.fenrirex.setopupdater.util.ShellExec

/**
 * 앱에 포함된 RustDesk 설정(assets/RustDesk2.toml)을 root 로 RustDesk 의 설정 파일에 쓰고,
 * 다음 실행 때 읽도록 RustDesk 를 종료한다.
 */
object RustDeskSetup {
    private const val PACKAGE = "com.carriez.flutter_hbb"
    private const val CONFIG_ASSET = "RustDesk2.toml"
    private const val CONFIG_PATH = "/data/data/$PACKAGE/app_flutter/RustDesk2.toml"

    data class Result(val message: String)

    fun apply(context: Context): Result {
        if (AppMonitor.installedVersionCode(context, PACKAGE) == null) {
            return Result("RustDesk가 설치되어 있지 않습니다")
        }
        val config = context.assets.open(CONFIG_ASSET).bufferedReader().use { it.readText() }
        // The file is written in init's mount namespace, where the app data folders are, and
        // RustDesk is stopped only when the write succeeded.
        val r = ShellExec.runAsRootGlobal(
            "cat > ${ShellExec.shellQuote(CONFIG_PATH)} <<'RUSTDESK_CONFIG' && am force-stop $PACKAGE\n" +
                config.trimEnd('\n') + "\nRUSTDESK_CONFIG"
        )
        return Result(if (r.ok) "RustDesk 설정 적용 완료" else "RustDesk 설정 실패: ${r.stderr.trim()}")
    }
}
