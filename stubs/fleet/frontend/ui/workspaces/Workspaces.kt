// Stand-in for the host's Open Workspace menu and collaboration action ids.
package fleet.frontend.ui.workspaces

import fleet.compose.theme.components.MenuItem
import fleet.kernel.plugins.ContributionScope
import noria.ReadScope
import noria.model.ActionId

enum class CollaborationActionId(val id: ActionId) {
  CopyWorkspaceLink(ActionId("collaboration/copy-workspace-link")),
}

fun interface OpenWorkspaceExtension {
  fun ReadScope.action(): MenuItem.Action
}

fun ContributionScope.openWorkspace(order: Int, ext: OpenWorkspaceExtension) {
  host.openWorkspaceItems[order] = ext
}
