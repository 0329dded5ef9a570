/*
 * Launches remote workspace ships from workspace parameters rather than filesystem paths.
 * launchShip first records a per-workspace connection status and drives the workspace entity to
 * the Active state, notifying the user and failing if it cannot get there. It then fetches and
 * decodes connection metadata and polls the lobby for a ship descriptor once per second, counting
 * attempts on the status entity. Finally it connects to the ship while a sibling coroutine keeps
 * translating the workspace's display state into availability reports for the launch scope.
 */
package fleet.plugins.space

import circlet.rd.api.DevEnvironmentDisplayState
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.impl.fleetWorkspaceService
import com.jetbrains.rhizomedb.getOrCreate
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FsApi
import fleet.common.topology.Service
import fleet.common.withProgress
import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.api.ShipScope
import fleet.dock.api.TransientShipParameters
import fleet.dock.connectors.ConnectToRemoteWorkspace
import fleet.dock.connectors.ShipAvailability
import fleet.dock.connectors.empty
import fleet.dock.connectors.shipDescriptorFromLobby
import fleet.dock.connectors.withShip
import fleet.dock.connectors.withWindowIdToReuse
import fleet.frontend.layout.tryMarkWindowReused
import fleet.frontend.notifications.createErrorNotification
import fleet.kernel.change
import fleet.kernel.plugins.getApi
import fleet.kernel.rete.collect
import fleet.kernel.rete.map
import fleet.kernel.rete.query
import fleet.kernel.waitFor
import fleet.kernel.waitForNotNull
import fleet.net.requireHttpClient
import fleet.rpc.relay.jwt.JWKThumbprint
import fleet.rpc.relay.productionLobbyAddress
import fleet.supervisor.api.LaunchShipScope
import fleet.supervisor.api.ShipsHost
import fleet.util.async.DelayStrategy
import fleet.util.async.spin
import fleet.util.async.use
import fleet.util.serialization.defaultJson
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import fleet.plugins.space.core.workspaceUrl
import runtime.ui

/**
 * A ships host bound to one spaceInstance, which selects the account awaited during launch and is
 * also sent as ship metadata.
 */
internal class SpaceShipsHost(val spaceInstance: String) : ShipsHost<SpaceWorkspaceParams> {

    /**
     * The Nothing? return type means this host has no empty parameters, so every launch needs real
     * workspace parameters.
     */
    override fun emptyWorkspaceParams(): Nothing? =
        null

    /**
     * Always throws, so path-based opening is unsupported and callers must go through launchShip.
     */
    override suspend fun shipParams(path: String): Nothing {
        error("CodeCanvas cannot open paths")
    }

    override fun fsService(): Service<FsApi>? = null
    override suspend fun LaunchShipScope.launchShip(
        windowId: Long?,
        shipId: ShipId,
        params: SpaceWorkspaceParams,
        cc: suspend CoroutineScope.(ShipHandle) -> Unit,
    ) {
        coroutineScope {
            // Keeps one status entity per spaceId; the lobby loop below increments the attempts
            // counter this block sets to zero.
            change {
                getOrCreate(SpaceConnectionStatus::spaceId, params.spaceId) {
                    spaceId = params.spaceId
                    attempts = 0
                }
            }

            withProgress("Waiting for workspace to be activated") {
                // Suspends until the workspace entity exists; later waitFor checks re-read this
                // same entity's status and displayState as they change.
                val workspace = waitForNotNull {
                    lookupOne(WorkspaceEntity::id, params.spaceId)
                }

                // Only a hibernated workspace is activated explicitly; every other status is left
                // to the waits that follow.
                if (workspace.status == RdWorkspaceState.Hibernated) {
                    getApi(SpaceAPI).workspaceService.activateWorkspace(params.spaceId)
                }

                // Stopped is in the waited-out set, so a stopped workspace that was not hibernated
                // keeps this wait suspended until its display state changes.
                waitFor {
                    workspace.displayState !in listOf(
                        DevEnvironmentDisplayState.Starting,
                        DevEnvironmentDisplayState.Stopping,
                        DevEnvironmentDisplayState.Stopped,
                    )
                }

                // An unhealthy workspace gets a 30-second grace period; on timeout
                // withTimeoutOrNull just returns null and the check below decides the outcome.
                if (workspace.status == RdWorkspaceState.Unhealthy) {
                    withTimeoutOrNull(30.seconds) {
                        waitFor {
                            workspace.status == RdWorkspaceState.Active
                        }
                    }
                }

                // Any non-Active status reaching here, such as Unhealthy after the grace period,
                // produces text like "Failed to open workspace (message)", falling back to the
                // enum name, and then aborts the launch.
                if (workspace.status != RdWorkspaceState.Active) {
                    change {
                        createErrorNotification(
                            text = buildString {
                                append("Failed to open workspace (")
                                append(workspace.status.errorMessage() ?: workspace.status.name)
                                append(")")
                            }
                        )
                    }

                    error("failed to activate workspace ${workspace.status}")
                }
            }


            val spaceAccount = awaitSpaceAccount(spaceInstance)
            val url = workspaceUrl(spaceServerUrl = spaceAccount.serverUrl, workspaceId = params.spaceId)

            // Runs on the ui context; a null response and undecodable JSON both fail the launch,
            // with decode errors wrapped so the cause is kept.
            val connectionData = withContext(ui) {
                val service = fleetWorkspaceService(spaceAccount.api())
                service.getConnectionData(params.spaceId)?.let { data ->
                    try {
                        defaultJson.decodeFromString(SpaceWorkspaceMetadata.serializer(), data)
                    } catch (th: Throwable) {
                        throw IllegalStateException("Incompatible data received from remote workspace", th)
                    }
                } ?: error("No connection data even though the workspace is activated")
            }

            val lobbyAddress = productionLobbyAddress
            // Repeats the lobby request with a constant 1000 ms delay between attempts, bumping
            // the status entity's attempts counter on each pass if the entity exists.
            val shipDescriptor = spin(DelayStrategy.constant(1000)) { attempt ->
                logger.info { "acquiring ship descriptor from lobby session. attempt: $attempt"}
                change {
                    lookupOne(SpaceConnectionStatus::spaceId, params.spaceId)?.let {
                        it.attempts += 1
                    }
                }
                shipDescriptorFromLobby(
                    client = requireHttpClient(),
                    jwkThumbprint = JWKThumbprint(connectionData.jwkThumbprint),
                    lobbyAddress = lobbyAddress
                )
            }

            // A child coroutine reporting availability is handed to use together with the
            // connection block below.
            use(launch {
                val workspace = waitForNotNull {
                    lookupOne(WorkspaceEntity::id, params.spaceId)
                }

                // Active maps to Ready; any other display state becomes Unavailable with its
                // presentation name and reason, a link action when url is non-null, and a
                // Reactivate command only for Stopped or Stopping.
                collect(query { workspace.displayState to workspace.stateReason }.map { (status, message) ->
                    if (status == DevEnvironmentDisplayState.Active) {
                        ShipAvailability.Ready
                    }
                    else {
                        ShipAvailability.Unavailable(status.presentationName, message, buildList {
                            if (url != null) {
                                add(ShipAvailability.Action.Link("Open in CodeCanvas", url))
                            }

                            when (status) {
                                DevEnvironmentDisplayState.Stopped, DevEnvironmentDisplayState.Stopping -> {
                                    add(ShipAvailability.Action.SupervisorCommand("Reactivate", "reactivateCodeCanvasWorkspace", mapOf("workspaceId" to params.workspaceId, "spaceId" to params.spaceId)))
                                }
                                else -> {}
                            }
                        })
                    }
                }) {
                    // Pushes each newly computed availability to the enclosing launch scope.
                    this@launchShip.shipAvailability(it)
                }
            }) {
                // Needs a ShipScope in the current coroutine context; the !! throws if none is
                // present.
                with(kotlin.coroutines.coroutineContext[ShipScope]!!) {
                    // Connects through the lobby with connect set to false, tagging the ship with
                    // spaceId and spaceInstance; a given windowId is offered for reuse via
                    // tryMarkWindowReused, and cc receives the ship handle.
                    withShip(
                        shipDescriptor,
                        ConnectToRemoteWorkspace.type,
                        ConnectToRemoteWorkspace.serializer(),
                        ConnectToRemoteWorkspace.Lobby(
                            lobbyAddress = lobbyAddress,
                            jwkThumbprint = connectionData.jwkThumbprint,
                            workspaceId = params.workspaceId,
                            connect = false,
                            metadata = buildMap {
                                put("spaceId", params.spaceId)
                                put("spaceInstance", spaceInstance)
                            }
                        ),
                        TransientShipParameters.empty().withWindowIdToReuse(
                            windowId?.let { tryMarkWindowReused(it) }
                        ),
                        shipId,
                    ) { _, _, shipHandle ->
                        cc(shipHandle)
                    }
                }
            }
        }
    }
}
