// Stand-in for the host's supervisor API: connectors (host supervisors), ships hosts, URI
// handlers.
package fleet.supervisor.api

import fleet.api.FsApi
import fleet.common.topology.Service
import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.connectors.ShipAvailability
import fleet.host.Host
import fleet.kernel.plugins.ContributionScope
import fleet.util.openmap.SerializedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

class SupervisorKey(val key: String)

class LaunchShipScope(val host: Host, val shipId: ShipId) {
  fun shipAvailability(a: ShipAvailability) {
    host.availability[shipId] = a
    host.event("availability: $shipId $a")
  }
}

interface ShipsHost<P> {
  fun emptyWorkspaceParams(): P?

  suspend fun shipParams(path: String): P

  fun fsService(): Service<FsApi>?

  suspend fun LaunchShipScope.launchShip(windowId: Long?, shipId: ShipId, params: P, cc: suspend CoroutineScope.(ShipHandle) -> Unit)
}

/** A row of a connector's welcome page. */
class WelcomeItem(val content: (NoriaContext, ListItemOpts) -> Unit, val onSelect: suspend (windowId: Long) -> Unit)

/** A connector: it turns host params into a ships host and supplies its welcome page. */
interface ShipHostSupervisor<H, P> {
  val key: SupervisorKey
  val hostParamsSerializer: KSerializer<H>
  val workspaceParamsSerializer: KSerializer<P>

  suspend fun shipsHost(instance: String, params: H): ShipsHost<P>

  fun welcomeItems(): List<WelcomeItem>

  /** Decodes the params and runs the ship until it is closed. */
  suspend fun launch(scope: LaunchShipScope, hostArg: SerializedValue, hostParams: SerializedValue, workspace: SerializedValue, windowId: Long?) {
    val shipsHost = shipsHost(hostArg.get(String.serializer()), hostParams.get(hostParamsSerializer))
    with(shipsHost) {
      scope.launchShip(windowId, scope.shipId, workspace.get(workspaceParamsSerializer)) {
        scope.host.event("ship: ${scope.shipId} connected")
        awaitCancellation()
      }
    }
  }
}

interface UriHandler {
  suspend fun handle(uri: String, params: Map<String, String>)
}

fun ContributionScope.shipHostSupervisor(s: ShipHostSupervisor<*, *>) {
  host.supervisors[s.key.key] = s
}

fun ContributionScope.uriHandler(h: UriHandler) {
  host.uriHandlers += h
}
