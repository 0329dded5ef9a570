/*
 * Action callback that builds the workspace's web address from its account's server URL and id,
 * then opens it through the window manager.
 */
package fleet.plugins.space.view

import fleet.kernel.plugins.PluginScope
import fleet.plugins.space.WorkspaceEntity
import fleet.plugins.space.core.workspaceUrl
import kotlinx.coroutines.launch
import noria.model.ActionContext
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.openUrl

class OpenWorkspaceUrlAction(
  private val pluginScope: PluginScope,
  private val windowManager: WindowManager,
  private val workspace: WorkspaceEntity,
) : (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    pluginScope.launch {
      // Both the server URL and the workspace id are read when the coroutine runs, not when the
      // action is constructed.
      windowManager.openUrl(workspaceUrl(workspace.account.serverUrl, workspace.id))
    }
  }
}
