// Stand-in for the host's progress reporting.
package fleet.common

import fleet.host.Host
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withProgress(title: String, body: suspend CoroutineScope.() -> T): T {
  Host.current.event("progress: $title")
  return coroutineScope(body)
}
