// Stand-in for the host's window manager: the clipboard and the browser.
package noria.windowManagement.api

import fleet.host.Host

class WindowManager(internal val host: Host)

class Clipboard(internal val host: Host)
