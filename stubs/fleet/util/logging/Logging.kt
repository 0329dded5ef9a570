// Stand-in for the host's logging: every message goes to standard error.
package fleet.util.logging

import kotlin.reflect.KClass

class KLogger(private val name: String) {
  val isInfoEnabled = true
  val isWarnEnabled = true

  private fun log(level: String, msg: String, t: Throwable? = null) =
    System.err.println("$level [$name] $msg" + (t?.let { ": $it" } ?: ""))

  fun info(msg: () -> String) = log("INFO", msg())
  fun info(msg: String) = log("INFO", msg)
  fun info(t: Throwable, msg: String) = log("INFO", msg, t)
  fun warn(t: Throwable, msg: String) = log("WARN", msg, t)
  fun debug(msg: () -> String) = log("DEBUG", msg())
  fun error(msg: () -> String) = log("ERROR", msg())
  fun error(t: Throwable?, msg: () -> String) = log("ERROR", msg(), t)
}

object KLoggers {
  fun logger(name: String) = KLogger(name)
  fun logger(c: KClass<*>) = KLogger(c.qualifiedName ?: c.toString())
}

fun loggerNameFromSource(f: () -> Unit): String = f.javaClass.name.substringBefore('$')
