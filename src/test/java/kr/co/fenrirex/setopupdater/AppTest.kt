package kr.co.fenrirex.setopupdater

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.io.File
import kr.co.fenrirex.setopupdater.databinding.ItemAppBinding
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import updateserver.UpdateServer

/** Runs each test against the stand-in update server and the stand-in device shell on PATH. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val deviceRoot = File(System.getenv("DEVICE_ROOT"))
    private val deviceLog = File(System.getenv("DEVICE_LOG"))
    protected val appsJson = File("stubs/updateserver/apps.json").readText()
    protected lateinit var server: HttpServer

    @Before fun startServer() {
        server = UpdateServer.start(File("stubs/updateserver"))
        System.setProperty("updater.url", "http://127.0.0.1:${server.address.port}/apps.json")
        deviceLog.delete()
        deviceRoot.deleteRecursively()
        deviceRoot.mkdirs()
    }

    @After fun stopServer() = server.stop(0)

    /** Serves [body] as the app list in place of apps.json, answering once [before] returns. */
    protected fun serveList(body: String, before: () -> Unit = {}) {
        server.createContext("/list.json") { ex ->
            before()
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        System.setProperty("updater.url", "http://127.0.0.1:${server.address.port}/list.json")
    }

    protected fun install(packageId: String, version: Int) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = packageId; versionCode = version })

    protected fun deviceLines(): List<String> = if (deviceLog.exists()) deviceLog.readLines() else emptyList()

    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Starts MainActivity and waits until its start-up sync has rendered the server's list. */
    protected fun launchSynced(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("sync") { activity.text(R.id.lastSynced).startsWith("마지막") && rows(activity).adapter!!.itemCount == 4 }
        return activity
    }

    protected fun rows(activity: MainActivity): RecyclerView = activity.findViewById(R.id.recycler)!!

    protected fun row(activity: MainActivity, position: Int): ItemAppBinding {
        shadowOf(Looper.getMainLooper()).idle()
        return ItemAppBinding.bind(rows(activity).findViewHolderForAdapterPosition(position)!!.itemView)
    }

    protected fun MainActivity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()
}
