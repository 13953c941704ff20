// Stand-in for the update server, which can't be had here: a plain static file server over HTTP on
// this machine, serving the files of one folder (this one holds apps.json, the app list).
package updateserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object UpdateServer {
    /** Serves [dir] on 127.0.0.1:[port] (0 picks a free port) until the server is stopped. */
    fun start(dir: File, port: Int = 0): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex ->
                val file = File(dir, ex.requestURI.path.trimStart('/'))
                val ok = ex.requestMethod == "GET" && file.isFile && file.canonicalPath.startsWith(dir.canonicalPath)
                val body = if (ok) file.readBytes() else "not found".toByteArray()
                ex.sendResponseHeaders(if (ok) 200 else 404, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
}
