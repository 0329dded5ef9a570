/*
 * Action callback that asks the Space workspace service to delete its bound workspace by id,
 * launching the request in the plugin scope.
 */
package fleet.plugins.space.view

import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.getApi
import fleet.plugins.space.SpaceAPI
import fleet.plugins.space.WorkspaceEntity
import kotlinx.coroutines.launch
import noria.model.ActionContext

class DeleteWorkspaceAction(private val pluginScope: PluginScope, private val workspace: WorkspaceEntity) :
  (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    // The call runs in a coroutine, so invoke returns before the deletion request completes.
    pluginScope.launch {
      val workspaceService = getApi(SpaceAPI).workspaceService
      workspaceService.deleteWorkspace(workspace.id)
    }
  }
}
