/*
 * Action callback that asks the Space workspace service to activate the workspace it was built
 * with, running the request in the plugin scope.
 */
package fleet.plugins.space.view

import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.getApi
import fleet.plugins.space.SpaceAPI
import fleet.plugins.space.WorkspaceEntity
import kotlinx.coroutines.launch
import noria.model.ActionContext

class ActivateWorkspaceAction(
  private val pluginScope: PluginScope,
  private val workspace: WorkspaceEntity,
) :
  (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    // invoke returns before the request finishes; the service is looked up on each invocation.
    pluginScope.launch {
      val workspaceService = getApi(SpaceAPI).workspaceService
      workspaceService.activateWorkspace(workspace.id)
    }
  }
}
