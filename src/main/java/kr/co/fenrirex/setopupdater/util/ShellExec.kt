package kr.co.fenrirex.setopupdater.util

import android.util.Log
import java.io.IOException
import java.io.StringWriter

/**
 * `su` 프로세스를 띄우고 stdin 에 명령을 적어 실행하는 헬퍼.
 *
 * 사용:
 *   ShellExec.runAsRoot("whoami")
 *   ShellExec.runAsRootGlobal("touch /system/priv-app/.test")
 *   ShellExec.hasRoot()
 */
object ShellExec {
    private const val TAG = "ShellExec"

    data class Result(val exitCode: Int, val stdout: String, val stderr: String) {
        val ok: Boolean get() = exitCode == 0
    }

    /** 현재 namespace 그대로 root 권한으로 실행. */
    fun runAsRoot(command: String, timeoutMs: Long = 15000L): Result =
        runShellWithStdin(SU_BIN, command, timeoutMs)

    /**
     * init namespace(pid 1 의 mount ns) 안에서 실행.
     * `nsenter ... -- /system/bin/sh` 로 새 sh 를 띄우고, 그 sh 가 stdin 의 나머지 명령을 읽는다.
     */
    fun runAsRootGlobal(command: String, timeoutMs: Long = 15000L): Result {
        // exec replaces su's shell with the new sh. That sh then reads the rest of stdin,
        // including the trailing "exit $?", inside pid 1's mount namespace.
        val nsenterHeader = "exec nsenter -t 1 -m -- /system/bin/sh\n" /* nsenter 가 새 sh 를 띄움 */
        return runShellWithStdin(SU_BIN, nsenterHeader + command, timeoutMs)
    }

    /** root 확보 가능 여부 quick check. `id` 출력에 uid=0 이 나오면 OK. */
    fun hasRoot(): Boolean {
        return try {
            // Short timeout so a hanging su prompt does not block the check for long. A missing su
            // binary makes exec throw, which is caught below and reported as false.
            val r = runShellWithStdin(SU_BIN, "id", timeoutMs = 3000L)
            r.ok && r.stdout.contains("uid=0")
        } catch (e: Exception) {
            Log.w(TAG, "root check failed: ${e.message}")
            false
        }
    }

    /**
     * Wraps the string in single quotes and turns each embedded quote into '\'' so the shell sees
     * the package/activity as one literal word, e.g. a'b becomes 'a'\''b'.
     */
    fun shellQuote(s: String): String = "'" + s.replace("'", "'\\''") + "'"

    private fun runShellWithStdin(suBin: String, command: String, timeoutMs: Long): Result {
        val proc = Runtime.getRuntime().exec(suBin)
        try {
            proc.outputStream.bufferedWriter().use { w ->
                /* 명령 뒤에 "exit $?" 를 적어 마지막 명령의 종료 코드로 셸을 끝냄. */
                w.write(command)
                w.newLine()
                // The dollar sign is escaped so the shell receives a literal "$?". The exit code
                // is then that of the last command.
                w.write("exit \$?")
                w.newLine()
                w.flush()
            }
        } catch (e: Exception) {
            Log.w(TAG, "write to $suBin stdin failed: ${e.message}")
        }
        val out = StringWriter()
        val err = StringWriter()
        // Both streams are drained on separate threads so a full pipe buffer cannot stall the
        // process while waitFor blocks. Each chunk lands in the (synchronized) writer as it arrives.
        val outThread = Thread {
            try { proc.inputStream.bufferedReader().use { it.copyTo(out) } } catch (_: IOException) {}
        }
        val errThread = Thread {
            try { proc.errorStream.bufferedReader().use { it.copyTo(err) } } catch (_: IOException) {}
        }
        outThread.start(); errThread.start()

        // Watchdog: after timeoutMs it destroys the process, which makes waitFor return. It is
        // interrupted once the process ends on its own.
        val timer = Thread {
            try { Thread.sleep(timeoutMs); proc.destroy() } catch (_: InterruptedException) {}
        }
        timer.start()

        val code = try {
            proc.waitFor()
        } catch (e: InterruptedException) {
            timer.interrupt(); proc.destroy(); return Result(-1, "", "interrupted")
        }
        timer.interrupt()
        // Joins are bounded to one second each: a background process started by the command may
        // keep the pipes open. Closing them then releases the reader threads, and the output read
        // so far is returned.
        try { outThread.join(1000) } catch (_: InterruptedException) {}
        try { errThread.join(1000) } catch (_: InterruptedException) {}
        proc.inputStream.close(); proc.errorStream.close()
        return Result(code, out.toString(), err.toString())
    }

    private const val SU_BIN = "su"
}
