// Stand-in for the host's window layout: windows, dialogs and their entity types.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.host.Host

enum class CloseOn { CANCEL }

class WindowEntity(override val eid: Int, val windowId: Long) : Entity

interface ActionOwnerEntity : Entity

interface LayoutEntity : Entity {
  var focusCounter: Int?
  var parent: Entity?
  var useCounter: Int?
}

interface DialogEntity : LayoutEntity, ActionOwnerEntity {
  var closeOn: Set<CloseOn>
  var defaultAction: Any?
  var focusPolicy: DialogFocusPolicy
}

fun ChangeScope.lastFocusedWindow(): WindowEntity = singletonOrNull<WindowEntity>() ?: (this as Db).add { WindowEntity(it, 1) }

fun ChangeScope.showDialog(window: WindowEntity, dialog: DialogEntity) {
  dialog.parent = window
  Host.current.event("dialog: ${dialog::class.simpleName}")
}

fun tryMarkWindowReused(windowId: Long): WindowEntity? = singletonOrNull<WindowEntity>()?.takeIf { it.windowId == windowId }
