// Stand-in for the remote-workspace client library's logging: the host's stand-in logger.
package libraries.klogging

import kotlin.reflect.KClass

typealias KLogger = fleet.util.logging.KLogger

object KLoggers {
  fun logger(c: KClass<*>): KLogger = fleet.util.logging.KLoggers.logger(c)
}
