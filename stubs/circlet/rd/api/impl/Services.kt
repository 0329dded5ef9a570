// Stand-in for the remote-workspace client library: the workspace, dev configuration and
// connection services, answered by the stand-in server of the signed-in session.
package circlet.rd.api.impl

import circlet.platform.api.Ref
import circlet.platform.client.ApiService
import circlet.platform.client.Prop
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.spaceport.RdDevConfiguration

class RdWorkspaceService(private val api: ApiService) {
  suspend fun workspaces(): Prop<List<Ref<Rd_Workspace>>> = api.call { Prop(workspaceRefs) }
  suspend fun getById(id: String): Ref<Rd_Workspace>? = api.call { workspace(id) }
  suspend fun start(id: String) = api.call { start(id) }
  suspend fun stop(id: String) = api.call { stop(id) }
  suspend fun delete(id: String) = api.call { delete(id) }
  suspend fun cancelDeletion(id: String) = api.call { cancelDeletion(id) }
  suspend fun share(id: String, shared: Boolean) = api.call { share(id, shared) }
}

fun rdWorkspaceService(api: ApiService) = RdWorkspaceService(api)

class FleetWorkspaceService(private val api: ApiService) {
  suspend fun getConnectionData(id: String): String? = api.call { connectionData(id) }
}

fun fleetWorkspaceService(api: ApiService) = FleetWorkspaceService(api)

class DevConfigurationService(private val api: ApiService) {
  suspend fun devConfigurations(): Prop<List<RdDevConfiguration>> = api.call { Prop(devConfigurations) }
}

fun devConfigurationService(api: ApiService) = DevConfigurationService(api)
