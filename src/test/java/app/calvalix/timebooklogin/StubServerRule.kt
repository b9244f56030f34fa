package app.calvalix.timebooklogin

import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.infrastructure.events.InvalidateDomainEvent
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource

/**
 * Runs stubs/server on a free loopback port over a copy of its example data, and points the app's
 * DOMAIN_NAME and SUPABASE_URL at it as Settings does.
 */
class StubServerRule : ExternalResource() {
    /**
     * Paths below resolve against project.root, or against the working directory when that
     * property is unset.
     */
    private val root = File(System.getProperty("project.root", "."))
    lateinit var data: File
    lateinit var url: String
    private var process: Process? = null

    private var port = 0

    override fun before() {
        data = Files.createTempDirectory("stub-data").toFile()
        // Tests edit and stop the server, so they work on a throwaway copy and the example data
        // stays unchanged.
        File(root, "stubs/server/example").copyRecursively(data)
        // The probe socket is closed before the server binds, so the port is free but not reserved
        // in between.
        port = ServerSocket(0).use { it.localPort }
        url = "http://127.0.0.1:$port/"
        start()
    }

    /** Starts the server (again) on its port and data. */
    fun start() {
        // The tests' own JVM runs StubServer.java straight from source, so nothing is compiled
        // beforehand.
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, File(root, "stubs/server/StubServer.java").path, "$port", data.path)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(File(data, "server.log"))).start()
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 200 ms until a connection succeeds, failing after 60 s.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline) { "stub server did not start" }
            Thread.sleep(200)
        }
    }

    /** The server goes down, as when the tablet loses its connection. */
    fun stop() {
        // Waiting for the exit means the port is free again before a later start() binds it.
        process?.destroy()
        process?.waitFor()
    }

    override fun after() {
        process?.destroy()
        data.deleteRecursively()
    }

    /** Replaces text in one of the server's data files, as an admin editing it would. */
    fun edit(name: String, vararg changes: Pair<String, String>) = File(data, name).let { f ->
        f.writeText(changes.fold(f.readText()) { t, (a, b) -> t.replace(a, b) })
    }

    fun pointApp() {
        ApplicationSettings.domainName = url
        ApplicationSettings.supabaseUrl = url
        // Posted after both settings change, so whatever handles it sees the new address in both.
        EventBus.getDefault().post(InvalidateDomainEvent())
    }
}
