package kr.co.fenrirex.setopupdater

import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RustDeskSetupTest : AppTest() {
    private val configDir get() = deviceRoot.resolve("data/data/com.carriez.flutter_hbb/app_flutter")

    private fun tapSetup(): View {
        val button = launchSynced().findViewById<View>(R.id.rustdeskSetupButton)!!
        button.performClick()
        waitFor("result toast") { ShadowToast.getTextOfLatestToast()?.startsWith("RustDesk 설정 적용 중") == false }
        return button
    }

    @Test fun setupWritesShippedConfigAndStopsRustDesk() {
        install("com.carriez.flutter_hbb", 1)
        configDir.mkdirs()
        val button = tapSetup()
        assertEquals("RustDesk 설정 적용 완료", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        assertEquals(File("src/main/assets/RustDesk2.toml").readText(), configDir.resolve("RustDesk2.toml").readText())
        assertTrue("am force-stop com.carriez.flutter_hbb" in deviceLines())
    }

    @Test fun setupReportsMissingRustDeskOrFailingShell() {
        tapSetup()
        assertEquals("RustDesk가 설치되어 있지 않습니다", ShadowToast.getTextOfLatestToast())
        assertTrue(deviceLines().none { it.startsWith("nsenter") })

        install("com.carriez.flutter_hbb", 1) // installed, but its data folder is missing
        tapSetup()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("RustDesk 설정 실패: "))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No such file or directory"))
        assertFalse(deviceLines().any { it.startsWith("am") })
    }
}
