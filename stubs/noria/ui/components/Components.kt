// Stand-in for the host's UI toolkit (noria): shortcut texts of actions.
package noria.ui.components

import fleet.host.Host
import noria.ReadScope
import noria.model.ActionId

fun ReadScope.triggerToShortcut(id: ActionId): String? = Host.current.shortcuts[id]
