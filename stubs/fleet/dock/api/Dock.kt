// Stand-in for the host's dock: the keychain, and the handles of ships (workspace connections).
package fleet.dock.api

import fleet.frontend.layout.WindowEntity
import fleet.host.Host
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

data class KeychainKey(val service: String, val account: String)

/** An in-memory keychain; cacheState holds every stored password. */
class KeychainApi : AbstractCoroutineContextElement(KeychainApi) {
  companion object Key : CoroutineContext.Key<KeychainApi>

  val cacheState = MutableStateFlow<Map<KeychainKey, String>>(emptyMap())

  suspend fun setPassword(key: KeychainKey, password: String) {
    cacheState.update { it + (key to password) }
  }
}

data class ShipId(val id: String)

class ShipHandle(val shipId: ShipId)

class ShipScope(val host: Host) : AbstractCoroutineContextElement(ShipScope) {
  companion object Key : CoroutineContext.Key<ShipScope>
}

class TransientShipParameters(val windowToReuse: WindowEntity?) {
  companion object
}
