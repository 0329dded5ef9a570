package fleet.plugins.space

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Installs the client library's runtime.ui dispatcher, one thread, on the first load and shuts it
 * down on the last unload.
 */
internal class SpaceUiDispatcherInitializer {
  private var loads = 0
  private var executor: ExecutorService? = null

  @Synchronized
  fun pluginLoaded() {
    if (loads++ == 0) {
      executor = Executors.newSingleThreadExecutor { Thread(it, "CodeCanvas UI").apply { isDaemon = true } }
      runtime.uiDispatcher = executor!!.asCoroutineDispatcher()
    }
  }

  @Synchronized
  fun pluginUnloaded() {
    if (--loads == 0) {
      runtime.uiDispatcher = null
      executor?.shutdown()
      executor = null
    }
  }
}
