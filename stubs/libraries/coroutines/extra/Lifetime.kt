// Stand-in for the remote-workspace client library's lifetimes: nested scopes that end together.
package libraries.coroutines.extra

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

interface Lifetime {
  val scope: CoroutineScope
  val isTerminated: Boolean
}

class LifetimeSource(parent: Lifetime? = null) : Lifetime {
  private val job: Job = SupervisorJob(parent?.let { (it as LifetimeSource).job })
  override val scope = CoroutineScope(job + Dispatchers.Default)
  override val isTerminated get() = !job.isActive

  fun terminate() = job.cancel()
}
