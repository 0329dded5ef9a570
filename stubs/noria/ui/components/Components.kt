// Stand-in for the host's UI toolkit (noria): shortcut texts of actions; none is bound here.
package noria.ui.components

import noria.ReadScope
import noria.model.ActionId

fun ReadScope.triggerToShortcut(id: ActionId): String? = null
