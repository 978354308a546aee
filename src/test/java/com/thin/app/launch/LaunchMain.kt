package com.thin.app.launch

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** `java -cp <test classpath> com.thin.app.launch.LaunchMain` (see the `run` profile). */
object LaunchMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppLauncher::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
