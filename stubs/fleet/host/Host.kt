// The stand-in host: it holds the entity store, the keychain, an HTTP client, a window, the
// clipboard, the browser, the welcome screen, ships and the registries that plug-ins fill, loads
// plug-ins, and reports what happens as events.
package fleet.host

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Entity
import fleet.common.plugins.SettingKey
import fleet.common.ship.ShipCommandHandler
import fleet.dock.api.KeychainApi
import fleet.dock.api.ShipId
import fleet.dock.api.ShipScope
import fleet.dock.connectors.NewConnectionNavigationParams
import fleet.dock.connectors.ShipAvailability
import fleet.frontend.FrontendEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.EditorEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.workspaces.CollaborationActionId
import fleet.frontend.ui.workspaces.OpenWorkspaceExtension
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.net.HttpClientApi
import fleet.supervisor.api.ShipHostSupervisor
import fleet.supervisor.api.UriHandler
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.Presentation
import noria.model.performAction

class Host(val supervisor: Boolean = true, clientShipParams: Any? = null) {
  companion object {
    @Volatile
    lateinit var current: Host
  }

  val db = Db().also { DbContext.threadBound = DbContext(it) }
  val log = CopyOnWriteArrayList<String>()
  var onEvent: (String) -> Unit = {}

  fun event(text: String) {
    log += text
    onEvent(text)
  }

  val keychain = KeychainApi()
  val httpClient = HttpClient(Java)
  val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.Default + keychain + HttpClientApi(httpClient) +
      (if (supervisor) ShipScope(this) else EmptyCoroutineContext) +
      CoroutineExceptionHandler { _, e -> event("error: ${e.message}") }
  )

  val window = db.add { WindowEntity(it, 1) }
  var editor: EditorEntity? = null
  @Volatile
  var clipboard: String? = null
  val openedUrls = CopyOnWriteArrayList<String>()
  @Volatile
  var welcome: NewConnectionNavigationParams? = null
  val sagas = CopyOnWriteArrayList<Job>()
  val availability: MutableMap<ShipId, ShipAvailability> = ConcurrentHashMap()

  val actions: MutableMap<ActionId, Action> = ConcurrentHashMap()
  val actionIds = CopyOnWriteArrayList<ActionId>()
  val renderers: MutableMap<KClass<*>, @Composable (Entity, Modifier) -> Unit> = ConcurrentHashMap()
  val notificationCategories = CopyOnWriteArrayList<String>()
  val settings = CopyOnWriteArrayList<SettingKey<*>>()
  val openWorkspaceItems: MutableMap<Int, OpenWorkspaceExtension> = ConcurrentHashMap()
  val shipCommands: MutableMap<String, ShipCommandHandler> = ConcurrentHashMap()
  val supervisors: MutableMap<String, ShipHostSupervisor<*, *>> = ConcurrentHashMap()
  val uriHandlers = CopyOnWriteArrayList<UriHandler>()
  private val apis: MutableMap<Plugin.Key<*>, Any> = ConcurrentHashMap()
  private val pluginScopes = CopyOnWriteArrayList<PluginScope>()
  internal val screen = Screen(this)

  init {
    current = this
    if (clientShipParams != null) db.add { FrontendEntity(it, clientShipParams, null) }
    // The host's own action, which a plug-in may replace.
    val copyLink = CollaborationActionId.CopyWorkspaceLink.id
    actions[copyLink] = Action(copyLink, "Copy Workspace Link") {
      Action.InternalPerform.youDecide(Presentation("Copy Workspace Link")) { event("copied workspace link") }
    }
  }

  fun <A> load(plugin: Plugin<A>): A {
    val pluginScope = PluginScope(this, CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext.job)))
    pluginScopes += pluginScope
    val api = with(plugin) { ContributionScope(this@Host, pluginScope).load(pluginScope) }
    apis[plugin.key] = api as Any
    return api
  }

  fun unload() = pluginScopes.forEach { it.cancel() }

  @Suppress("UNCHECKED_CAST")
  fun <A> api(key: Plugin.Key<A>): A = apis[key] as A? ?: error("No plug-in API for $key")

  /** The context that actions run in: the window, and the editor when one is open. */
  fun actionContext() = ActionContext(this, buildMap {
    put(FleetDataKeys.window, listOf(ActionContext.Data<Any>(window, 0, 1)))
    editor?.let {
      put(FleetDataKeys.editorEntity, listOf(ActionContext.Data<Any>(it, 0, 1)))
      put(noria.model.CommonDataKeys.editorModel, listOf(ActionContext.Data<Any>(it.document, 0, 1)))
    }
  })

  fun perform(id: ActionId) = actionContext().performAction(id)

  /** The text an action shows here, or null when it can't run here. */
  fun presentation(id: ActionId): String? = actions[id]?.perform?.invoke(actionContext())?.presentation?.text

  fun openUri(uri: String): Job = scope.launch {
    val params = URI(uri).rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
      it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
    }
    uriHandlers.forEach { it.handle(uri, params) }
  }

  fun close() {
    scope.cancel()
    screen.close()
    httpClient.close()
  }
}
