// Stand-in for the host's UI toolkit (noria): a context that collects composable content, which
// the host draws with Compose.
package noria

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable

class NoriaContext {
  private val content = mutableListOf<@Composable () -> Unit>()

  fun add(c: @Composable () -> Unit) {
    content += c
  }

  fun loading(text: String) = add { BasicText(text) }

  @Composable
  fun Render() = content.forEach { it() }
}

interface ReadScope
