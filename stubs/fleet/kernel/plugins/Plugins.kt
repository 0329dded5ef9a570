// Stand-in for the host's plug-in kernel: what a plug-in gets when the host loads it.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import fleet.host.Host
import fleet.kernel.change
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

interface Plugin<A> {
  val key: Key<A>

  fun ContributionScope.load(pluginScope: PluginScope): A

  interface Key<A>
}

class PluginScope(val host: Host, scope: CoroutineScope) : CoroutineScope by scope {
  fun <T> changeAsync(f: ChangeScope.() -> T): Deferred<T> = async { change(f) }
}

class ContributionScope(val host: Host, val pluginScope: PluginScope) {
  val contributorScope: CoroutineScope get() = pluginScope
}

fun ContributionScope.worker(name: String = "worker", body: suspend CoroutineScope.() -> Unit) {
  pluginScope.launch(CoroutineName(name), block = body)
}

fun <A> getApi(key: Plugin.Key<A>): A = Host.current.api(key)

fun ChangeScope.onDispose(entity: Entity, scope: CoroutineScope, body: () -> Unit) = (this as Db).onDispose(entity, body)
