package fleet.plugins.space.view

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts
import noria.ui.withModifier

/**
 * A stateless singleton, so one instance serves every loading row.
 */
object LoadingListItemContent : Lambda<Unit>(2), Function2<NoriaContext, ListItemOpts, Unit> {
  override fun invoke(context: NoriaContext, param1: ListItemOpts) {
    // Adds 8dp above and below the loading indicator.
    context.withModifier(Modifier.padding(vertical = 8.dp)) {
      loading("Loading Workspaces…")
    }
  }
}
