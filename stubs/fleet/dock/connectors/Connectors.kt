// Stand-in for the host's connectors: launching supervised ships, connecting through the lobby,
// ship availability and open frontends.
package fleet.dock.connectors

import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.api.ShipScope
import fleet.dock.api.TransientShipParameters
import fleet.frontend.FrontendEntity
import fleet.frontend.layout.WindowEntity
import fleet.rpc.relay.jwt.JWKThumbprint
import fleet.supervisor.api.LaunchShipScope
import fleet.util.UID
import fleet.util.openmap.SerializedValue
import fleet.util.serialization.defaultJson
import io.ktor.client.HttpClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable
sealed class ConnectToRemoteWorkspace {
  abstract val extra: Map<String, String>

  @Serializable
  data class Lobby(
    val lobbyAddress: String,
    val jwkThumbprint: String,
    val workspaceId: String,
    val connect: Boolean,
    val metadata: Map<String, String>,
  ) : ConnectToRemoteWorkspace() {
    override val extra get() = metadata
  }

  companion object {
    const val type = "connectToRemoteWorkspace"
  }
}

class NewConnectionNavigationParams(val supervisorKey: String)

sealed class ShipAvailability {
  data object Ready : ShipAvailability()

  data class Unavailable(val statusText: String, val message: String, val actions: List<Action>) : ShipAvailability()

  sealed class Action {
    data class Link(val text: String, val url: String) : Action()
    data class SupervisorCommand(val text: String, val command: String, val params: Map<String, String>) : Action()
  }
}

class SupervisorShipArgs {
  class Params(val value: SerializedValue)
}

class ShipDescriptor(val address: String)

fun getDefaultShipDescriptor(ctx: CoroutineContext) = ShipDescriptor("local")

suspend fun shipDescriptorFromLobby(client: HttpClient, jwkThumbprint: JWKThumbprint, lobbyAddress: String): ShipDescriptor =
  ShipDescriptor("$lobbyAddress/${jwkThumbprint.value}")

fun TransientShipParameters.Companion.empty() = TransientShipParameters(null)

fun TransientShipParameters.withWindowIdToReuse(w: WindowEntity?) = TransientShipParameters(w)

/** An open frontend of the workspace, if any. */
suspend fun awaitFrontend(scope: ShipScope, workspaceId: UID): FrontendEntity? =
  scope.host.db.entities(FrontendEntity::class).firstOrNull { it.workspaceId == workspaceId.id }

suspend fun focus(frontend: FrontendEntity) {
  fleet.host.Host.current.event("focus: frontend of ${frontend.workspaceId}")
}

private val launches = java.util.concurrent.atomic.AtomicInteger()

/** Finds the supervisor by key, decodes its host and workspace params and launches the ship. */
fun ShipScope.launchSupervisedShip(
  name: String,
  supervisorKey: String,
  descriptor: ShipDescriptor,
  hostArg: SerializedValue,
  hostParams: SerializedValue,
  connect: SupervisorShipArgs.Params,
  windowId: Long? = null,
): Deferred<Deferred<Unit>> = host.scope.async {
  val supervisor = host.supervisors[supervisorKey] ?: error("No supervisor $supervisorKey")
  val shipId = ShipId("$name-${launches.incrementAndGet()}")
  host.event("ship: launch $name with ${connect.value.json}")
  val handle = host.scope.async {
    runCatching { supervisor.launch(LaunchShipScope(host, shipId), hostArg, hostParams, connect.value, windowId) }
      .onFailure { if (it !is kotlinx.coroutines.CancellationException) host.event("ship: $shipId failed: ${it.message}") }.getOrThrow()
  }
  handle
}

/** Connects the ship through the lobby, then runs body until the ship is closed. */
suspend fun <P> ShipScope.withShip(
  descriptor: ShipDescriptor,
  type: String,
  serializer: KSerializer<P>,
  params: P,
  transient: TransientShipParameters,
  shipId: ShipId,
  body: suspend (ShipDescriptor, P, ShipHandle) -> Unit,
) {
  val lobby = params as? ConnectToRemoteWorkspace.Lobby
  host.event("ship: connect $shipId to ${descriptor.address} as $type ${defaultJson.encodeToString(serializer, params)}")
  val frontend = host.db.add { FrontendEntity(it, params, lobby?.workspaceId) }
  try {
    body(descriptor, params, ShipHandle(shipId))
  } finally {
    host.db.delete(frontend)
  }
}

