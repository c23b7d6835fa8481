package ru.calvelio.social.host

import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import kotlin.system.exitProcess
import org.junit.runner.JUnitCore

/**
 * The start command's entry point (`mvn -B -q test-compile exec:exec`): Robolectric runs only under
 * JUnit, so this hands [HostSession] to JUnitCore. Commands come on standard input (see [Device]).
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setOut(PrintStream(FileOutputStream(FileDescriptor.out), true, "UTF-8"))
        System.setErr(PrintStream(FileOutputStream(FileDescriptor.err), true, "UTF-8"))
        val result = JUnitCore().run(HostSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
