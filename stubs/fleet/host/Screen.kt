// Stand-in for the host's screen: one offscreen Compose composition of the Open Workspace menu,
// the welcome screen's page, dialogs, notifications and ship availability, read and pressed
// through its semantics.
package fleet.host

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiButton
import fleet.dock.connectors.ShipAvailability
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.DialogEntity
import fleet.frontend.notifications.NotificationEntity
import java.io.File
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.ReadScope
import noria.ui.components.list.ListItemOpts
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.openUrl
import org.jetbrains.skia.EncodedImageFormat

class Screen(private val host: Host) {
  private var scene: ImageComposeScene? = null

  /** What the screen shows besides its own state: the store's version and the host's other state. */
  private val shown = mutableStateOf<List<Any?>>(emptyList())

  /** Renders afresh, following the store's version and the host's state as of now, then reads the scene. */
  private fun <T> rendered(f: ImageComposeScene.() -> T): T = synchronized(this) {
    val s = scene ?: ImageComposeScene(900, 700) { Content() }.also { scene = it }
    shown.value = listOf(host.db.version.value, host.welcome?.supervisorKey, host.availability.toMap())
    Snapshot.sendApplyNotifications()
    s.render()
    s.f()
  }

  private fun <T> nodes(merged: Boolean, f: (List<SemanticsNode>) -> T): T = rendered {
    fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    f(semanticsOwners.flatMap { (if (merged) it.rootSemanticsNode else it.unmergedRootSemanticsNode).all() })
  }

  private fun SemanticsNode.texts() =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

  fun texts(): List<String> = nodes(false) { all -> all.flatMap { it.texts() } }

  fun press(text: String): Boolean = nodes(true) { all ->
    all.firstOrNull { SemanticsActions.OnClick in it.config && (text in it.texts() || it.texts().joinToString("") == text) }
      ?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
  } ?: false

  fun type(text: String): Boolean = nodes(false) { all ->
    val fields = all.filter { SemanticsActions.SetText in it.config }
    (fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.firstOrNull())
      ?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(text))
  } ?: false

  fun renderPng(file: File) = file.writeBytes(rendered { render().encodeToData(EncodedImageFormat.PNG)!!.bytes })

  fun close() = synchronized(this) {
    scene?.close()
    scene = null
  }

  @Composable
  private fun Content() = Column(Modifier.fillMaxSize().background(Color.White).padding(12.dp), Arrangement.spacedBy(6.dp)) {
    val shown = shown.value
    key(shown) {
      host.openWorkspaceItems.toSortedMap().values.forEach { ext ->
        val item = with(ext) { object : ReadScope {}.action() }
        UiButton(item.text, item.onSelect)
      }
      host.welcome?.let { host.supervisors[it.supervisorKey] }?.welcomeItems()?.forEach { item ->
        val opts = ListItemOpts(false) { host.scope.launch { item.onSelect(host.window.windowId) } }
        NoriaContext().also { item.content(it, opts) }.Render()
      }
    }
    host.db.entities(DialogEntity::class).forEach { dialog ->
      key(dialog.eid) {
        Column(Modifier.background(Color(0xFFF2F3F5)).padding(8.dp)) {
          host.renderers.entries.firstOrNull { it.key.isInstance(dialog) }?.value?.invoke(dialog, Modifier)
          if (CloseOn.CANCEL in dialog.closeOn) UiButton("Cancel") { host.db.delete(dialog) }
        }
      }
    }
    key(shown) {
      host.db.entities(NotificationEntity::class).forEach { n ->
        Column(Modifier.background(Color(0xFFFFF4E5)).padding(8.dp)) {
          BasicText(n.title, style = TextStyle(color = Color.Black))
          BasicText(n.message, style = TextStyle(color = Color.DarkGray))
          n.button?.let { b -> UiButton(b.text) { b.onClick() } }
        }
      }
      host.availability.forEach { (ship, a) ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          BasicText("${ship.id}:")
          if (a is ShipAvailability.Unavailable) {
            BasicText(a.statusText)
            BasicText(a.message)
            a.actions.forEach { action ->
              when (action) {
                is ShipAvailability.Action.Link -> UiButton(action.text) { WindowManager(host).openUrl(action.url) }
                is ShipAvailability.Action.SupervisorCommand ->
                  UiButton(action.text) { host.scope.launch { host.shipCommands[action.command]?.perform(action.params) } }
              }
            }
          } else BasicText("Ready")
        }
      }
    }
  }
}

/** The texts on the host's screen, in order. */
fun Host.screenTexts(): List<String> = screen.texts()

/** Clicks the control on screen showing text; false when there is none. */
fun Host.press(text: String): Boolean = screen.press(text)

/** Types text into the focused field on screen, else the first one; false when there is none. */
fun Host.type(text: String): Boolean = screen.type(text)

fun Host.renderPng(file: File) = screen.renderPng(file)
