// Stand-in for the host's themed components: menu items and text.
package fleet.compose.theme.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.host.Host
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import fleet.frontend.icons.IconKey
import noria.model.ActionContext

sealed class MenuItem {
  class Action(val text: String, val key: IconKey, val shortcutText: String?, val onSelect: (ActionContext) -> Unit) : MenuItem()
}

@Composable
fun UiText(text: String, color: Color) = BasicText(text, style = TextStyle(color = color))

/** A button; clicking it runs onClick in the host's current action context. */
@Composable
fun UiButton(text: String, onClick: (ActionContext) -> Unit) = BasicText(
  text,
  Modifier.border(1.dp, Color(0xFF3574F0), RoundedCornerShape(4.dp)).clickable { onClick(Host.current.actionContext()) }.padding(6.dp, 2.dp),
  style = TextStyle(color = Color(0xFF3574F0)),
)
