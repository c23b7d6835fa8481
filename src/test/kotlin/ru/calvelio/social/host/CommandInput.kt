package ru.calvelio.social.host

import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The command lines of standard input. Under `exec:exec` Maven copies its own standard input into
 * ours but never closes it, so the end of a piped script is also seen by looking (on Linux, in
 * /proc) whether Maven's input is used up: a file read to its end, or a pipe nobody writes to.
 */
class CommandInput(stream: InputStream) {
    private val lines = LinkedBlockingQueue<Any>()
    private val end = Any()

    init {
        Thread({
            val reader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8))
            while (true) lines.put(reader.readLine() ?: break)
            lines.put(end)
        }, "host-input").apply { isDaemon = true }.start()
    }

    /** The next line, or null at the end of the input. */
    fun readLine(): String? {
        var endedAt = 0L
        while (true) {
            val line = lines.poll(200, TimeUnit.MILLISECONDS)
            if (line === end) return null
            if (line is String) return line
            // Maven's pump may still hold the last bytes: the end counts once it has lasted 1 s.
            if (!mavenInputEnded()) {
                endedAt = 0L
            } else if (endedAt == 0L) {
                endedAt = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - endedAt > 1000) {
                return null
            }
        }
    }

    private fun mavenInputEnded(): Boolean = runCatching {
        val maven = ProcessHandle.current().parent().orElse(null) ?: return false
        val cmdline = File("/proc/${maven.pid()}/cmdline").readText()
        if ("plexus.classworlds" !in cmdline) return false
        val input = Files.readSymbolicLink(Path.of("/proc/${maven.pid()}/fd/0")).toString()
        when {
            input.startsWith("pipe:") -> !pipeHasWriter(input)
            input == "/dev/null" -> true
            File(input).isFile -> fdInfo(maven.pid(), "0", "pos")!!.toLong() >= File(input).length()
            else -> false // a terminal: the user ends with quit
        }
    }.getOrDefault(false)

    private fun pipeHasWriter(pipe: String): Boolean =
        File("/proc").listFiles { f -> f.name.all(Char::isDigit) }.orEmpty().any { proc ->
            File(proc, "fd").listFiles().orEmpty().any { fd ->
                runCatching {
                    Files.readSymbolicLink(fd.toPath()).toString() == pipe &&
                        fdInfo(proc.name.toLong(), fd.name, "flags")!!.toInt(8) and 3 != 0
                }.getOrDefault(false)
            }
        }

    private fun fdInfo(pid: Long, fd: String, key: String): String? =
        File("/proc/$pid/fdinfo/$fd").readLines().firstOrNull { it.startsWith("$key:") }
            ?.substringAfter(':')?.trim()
}
