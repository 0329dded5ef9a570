// Stand-in for the host's relay: the lobby through which ships reach remote workspaces.
package fleet.rpc.relay

val productionLobbyAddress: String = "lobby"
