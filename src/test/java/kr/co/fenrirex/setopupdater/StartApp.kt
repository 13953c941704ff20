package kr.co.fenrirex.setopupdater

import android.view.View
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here (README: `mvn -q test -Dtest=StartApp`, left out of the test run): launches
 * MainActivity under Robolectric against the stand-in update server and device, lets the start-up
 * sync finish, and prints what the screen shows.
 */
class StartApp : AppTest() {
    @Test fun start() {
        val a = launchSynced()
        waitFor("root check") { shadowOf(a.findViewById<View>(R.id.rootStatus)!!.background).createdFromResId != R.drawable.bg_dot_neutral }
        val root = shadowOf(a.findViewById<View>(R.id.rootStatus)!!.background).createdFromResId == R.drawable.bg_dot_success
        println("${a.text(R.id.brand)} | ${a.text(R.id.title)} ${a.text(R.id.versionBadge)} | ${a.text(R.id.subtitle)}")
        println("${a.getString(if (root) R.string.root_ok else R.string.root_missing)} | ${a.text(R.id.lastSynced)} | [${a.text(R.id.rustdeskSetupButton)}]")
        for (i in 0 until rows(a).adapter!!.itemCount) with(row(a, i)) {
            val toggle = if (monitorToggle.visibility == View.VISIBLE) " | ${monitorToggle.text}" else ""
            println("- ${appName.text} (${packageId.text}) | ${versionInstalled.text}, ${versionLatest.text} | ${statusChip.text}" +
                " | [${primaryAction.text}${if (primaryAction.isEnabled) "" else ", 비활성"}] | ${autoUpdateLabel.text}$toggle")
        }
    }
}
