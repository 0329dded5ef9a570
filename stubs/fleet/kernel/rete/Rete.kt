// Stand-in for the host's reactive queries over the entity store.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.DbContext
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class Query<T>(val read: () -> T)

fun <T> query(f: () -> T): Query<T> = Query(f)

fun <T, R> Query<T>.map(f: (T) -> R): Query<R> = Query { f(read()) }

suspend fun <T> collect(q: Query<T>, f: suspend (T) -> Unit) {
  DbContext.threadBound.impl.version.map { q.read() }.distinctUntilChanged().collect { f(it) }
}
