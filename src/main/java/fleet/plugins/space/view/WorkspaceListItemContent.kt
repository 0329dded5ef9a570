/*
 * Renders one Space workspace entry in a list. It first resolves the item's workspace ID to one
 * WorkspaceEntity in the thread-bound database, then draws a bordered list item. The top box holds
 * WorkspaceBoxContent. The row below shows the repository name, the branch and an optional Fleet
 * version, with an optional creator and the creation date aligned to the right. An instance is
 * invoked as a function with the Noria context and list-item options, and its item must be the
 * Workspace variant.
 */
package fleet.plugins.space.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.compose.theme.components.UiText
import fleet.kernel.plugins.PluginScope
import fleet.plugins.space.WorkspaceEntity
import fleet.supervisor.impl.welcomescreen.workspaces.roundedBorderListItem
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

class WorkspaceListItemContent(
  private val item: SpaceWorkspaceItem,
  private val pluginScope: PluginScope,
) : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, opts: ListItemOpts) {
    // The cast is unconditional, so any other SpaceWorkspaceItem variant throws
    // ClassCastException; after it, item is smart-cast for workspaceId, branch and the other
    // fields.
    item as SpaceWorkspaceItem.Workspace
    // Find the single workspace entity with this ID; more than one match is an error
    val prop = WorkspaceEntity::id
    val value = item.workspaceId
    var single: Any? = null
    var found = false
    // The lookup reads DbContext.threadBound, so this must run on a thread that has a database
    // context bound.
    for (element in lookupImpl(DbContext.threadBound.impl, prop, value, WorkspaceEntity::class)) {
      if (found) {
        throw IllegalArgumentException(
          "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value"
        )
      }
      single = element
      found = true
    }
    // With no matching entity, the list item renders nothing at all.
    val workspace = single as WorkspaceEntity? ?: return
    context.roundedBorderListItem(opts) {
      Column(
        modifier = Modifier.weight(1f),
      ) {
        Box(
          modifier = Modifier.fillMaxWidth(),
        ) {
          WorkspaceBoxContent(workspace, item, it, pluginScope)
        }
        Spacer(Modifier.height(6.dp))
        Row {
          UiText(workspace.repoName, color = it.text)
          Spacer(Modifier.size(8.dp))
          BranchView(item.branch)
          // The spacer is added only together with the version, so no gap is left when it is null.
          item.ideVersion?.also { ideVersion ->
            Spacer(Modifier.size(8.dp))
            UiText("Fleet: $ideVersion", color = it.secondaryText)
          }
          // Filling the remaining width with End arrangement pushes the creator and date to the
          // right edge.
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
          ) {
            item.createdBy?.also { createdBy ->
              UiText("$createdBy, ", color = it.secondaryText)
            }
            UiText(item.created.format(WS_DATE_FORMAT), color = it.secondaryText)
          }
        }
      }
    }
  }
}
