// Stand-in for the host's welcome screen rows: a bordered row with the theme's text colours.
package fleet.supervisor.impl.welcomescreen.workspaces

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

class ListItemColors(val text: Color, val secondaryText: Color)

fun NoriaContext.roundedBorderListItem(opts: ListItemOpts, content: @Composable RowScope.(ListItemColors) -> Unit) = add {
  val colors = ListItemColors(Color(0xFF1E1E1E), Color(0xFF6E6E6E))
  Row(
    Modifier.fillMaxWidth().padding(4.dp)
      .border(1.dp, if (opts.selected) Color(0xFF3574F0) else Color(0xFFC9CCD6), RoundedCornerShape(6.dp))
      .clickable { opts.onSelect() }.padding(8.dp)
  ) { content(colors) }
}
