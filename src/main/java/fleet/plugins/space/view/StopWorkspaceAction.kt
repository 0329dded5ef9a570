/*
 * Action callback that asks the Space workspace service to stop its bound workspace, issuing the
 * request from a coroutine in the plugin scope.
 */
package fleet.plugins.space.view

import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.getApi
import fleet.plugins.space.SpaceAPI
import fleet.plugins.space.WorkspaceEntity
import kotlinx.coroutines.launch
import noria.model.ActionContext

class StopWorkspaceAction(private val pluginScope: PluginScope, private val workspace: WorkspaceEntity) :
  (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    // The stop request runs asynchronously, so invoke returns before the workspace has stopped.
    pluginScope.launch {
      val service = getApi(SpaceAPI).workspaceService
      service.stopWorkspace(workspace.id)
    }
  }
}
