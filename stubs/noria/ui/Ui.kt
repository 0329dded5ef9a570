// Stand-in for the host's UI toolkit (noria): modifiers around collected content.
package noria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import noria.NoriaContext

fun NoriaContext.withModifier(m: Modifier, body: NoriaContext.() -> Unit) {
  val child = NoriaContext().apply(body)
  add { Box(m) { child.Render() } }
}
