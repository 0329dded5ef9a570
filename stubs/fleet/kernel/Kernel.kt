// Stand-in for the host's kernel: transactions on the entity store, sagas, and waiting on or
// following the store's state.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

suspend fun <T> change(f: ChangeScope.() -> T): T = DbContext.threadBound.impl.change(f)

fun CoroutineScope.saga(body: suspend CoroutineScope.() -> Unit) {
  launch(block = body)
}

suspend fun <T : Any> waitForNotNull(f: () -> T?): T = DbContext.threadBound.impl.version.mapNotNull { f() }.first()

suspend fun waitFor(f: () -> Boolean) {
  DbContext.threadBound.impl.version.first { f() }
}

/** Runs body for every entity of the class while it lives; it is cancelled when the entity goes. */
suspend fun <E : Entity> launchOnEachEntity(c: KClass<E>, body: suspend CoroutineScope.(E) -> Unit): Nothing = coroutineScope {
  val db = DbContext.threadBound.impl
  val jobs = HashMap<E, Job>()
  db.version.collect {
    val now = db.entities(c).toSet()
    (jobs.keys - now).forEach { jobs.remove(it)?.cancel() }
    (now - jobs.keys).forEach { e -> jobs[e] = launch { body(e) } }
  }
}

suspend inline fun <reified E : Entity> launchOnEachEntity(noinline body: suspend CoroutineScope.(E) -> Unit): Nothing =
  launchOnEachEntity(E::class, body)
