/*
 * Renders a stateless placeholder list entry while workspaces load: it calls loading with "Loading
 * Workspaces…" inside 8dp of vertical padding and ignores the list-item options.
 */
package fleet.plugins.space.view

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts
import noria.ui.withModifier

object LoadingListItemContent : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, opts: ListItemOpts) {
    context.withModifier(Modifier.padding(vertical = 8.dp)) {
      loading("Loading Workspaces…")
    }
  }
}
