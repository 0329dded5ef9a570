// Stand-in for the host's window manager: clipboard and browser calls.
package noria.windowManagement.extensions

import noria.windowManagement.api.Clipboard
import noria.windowManagement.api.WindowManager

val WindowManager.clipboard: Clipboard get() = Clipboard(host)

fun Clipboard.setText(text: String) {
  host.clipboard = text
  host.event("clipboard: $text")
}

fun WindowManager.openUrl(url: String) {
  host.openedUrls += url
  host.event("browser: $url")
}
