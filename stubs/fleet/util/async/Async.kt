// Stand-in for the host's coroutine utilities: catching, retrying and scoped jobs.
package fleet.util.async

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

suspend fun <T> catching(body: suspend () -> T): Result<T> =
  try {
    Result.success(body())
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    Result.failure(e)
  }

class DelayStrategy(val millis: Long) {
  companion object {
    fun constant(ms: Int) = DelayStrategy(ms.toLong())
  }
}

/** Runs body until it gives a value, waiting between attempts. */
suspend fun <T : Any> spin(s: DelayStrategy, body: suspend (attempt: Int) -> T?): T {
  var attempt = 0
  while (true) {
    body(attempt++)?.let { return it }
    delay(s.millis)
  }
}

/** Runs body; job is cancelled when body ends. */
suspend fun <T> use(job: Job, body: suspend CoroutineScope.() -> T): T =
  try {
    coroutineScope(body)
  } finally {
    job.cancel()
  }
