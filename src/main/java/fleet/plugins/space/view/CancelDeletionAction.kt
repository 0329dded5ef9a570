/*
 * Action callback that asks the Space workspace service to cancel a pending deletion of its bound
 * workspace, running the request asynchronously.
 */
package fleet.plugins.space.view

import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.getApi
import fleet.plugins.space.SpaceAPI
import fleet.plugins.space.WorkspaceEntity
import kotlinx.coroutines.launch
import noria.model.ActionContext

class CancelDeletionAction(private val pluginScope: PluginScope, private val workspace: WorkspaceEntity) :
  (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    // The coroutine belongs to pluginScope, so its lifetime follows that scope rather than this
    // action.
    pluginScope.launch {
      val workspaceService = getApi(SpaceAPI).workspaceService
      workspaceService.cancelDeletion(workspace.id)
    }
  }
}
