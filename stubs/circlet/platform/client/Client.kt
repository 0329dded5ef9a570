// Stand-in for the remote-workspace client library: the API of a signed-in session, properties
// that follow server records, and resolving references.
package circlet.platform.client

import circlet.platform.api.Ref
import circlet.platform.api.oauth.TokenInfo
import circlet.server.StandInServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import libraries.coroutines.extra.Lifetime

/** Each call first makes sure the session holds, refreshing it when the server ended it. */
class ApiService(private val session: suspend () -> StandInServer) {
  suspend fun <T> call(f: StandInServer.() -> T): T = session().f()
}

class TokenSource(private val current: () -> TokenInfo) {
  suspend fun token(): TokenInfo = current()
}

class KCircletClient(val api: ApiService, val tokenSource: TokenSource)

class Changes<T>(private val source: StateFlow<T>) {
  /** Calls body with every later value until the lifetime ends. */
  fun forEach(lt: Lifetime, body: (T) -> Unit) {
    lt.scope.launch(start = CoroutineStart.UNDISPATCHED) { source.drop(1).collect { body(it) } }
  }
}

class Prop<T>(private val source: StateFlow<T>) {
  val value: T get() = source.value
  val changes = Changes(source)
}

fun <T> property(ref: Ref<T>): Prop<T> = Prop(ref.source)

fun <T> resolve(ref: Ref<T>): T = ref.source.value

fun <T> Ref<T>.resolveOrNull(): T? = source.value
