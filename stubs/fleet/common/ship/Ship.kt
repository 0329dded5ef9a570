// Stand-in for the host's ship commands: handlers that the supervisor runs by name.
package fleet.common.ship

import fleet.kernel.plugins.ContributionScope

interface ShipCommandHandler {
  suspend fun perform(params: Map<String, Any>): Any?
}

fun ContributionScope.shipCommandHandler(name: String, handler: ShipCommandHandler) {
  host.shipCommands[name] = handler
}
