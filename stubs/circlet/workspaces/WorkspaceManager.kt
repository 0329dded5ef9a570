// Stand-in for the remote-workspace client library: the workspace manager, which signs in to one
// server and keeps the session, refreshing it when the server ends it.
package circlet.workspaces

import circlet.client.api.TD_MemberProfile
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.client.ApiService
import circlet.platform.client.KCircletClient
import circlet.platform.client.Prop
import circlet.platform.client.TokenSource
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.platform.workspaces.WorkspaceManagerHost
import circlet.server.StandInServer
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import runtime.persistence.Persistence

class Workspace(val client: KCircletClient, val me: Prop<TD_MemberProfile>)

class WorkspaceManager(
  val client: HttpClient,
  val wsConfig: WorkspaceConfiguration,
  parent: Lifetime,
  private val persistence: Persistence,
  private val host: WorkspaceManagerHost,
) {
  val lifetime = LifetimeSource(parent)
  val workspace = MutableStateFlow<Workspace?>(null)
  val currentWorkspace: Workspace get() = workspace.value ?: error("Not signed in to ${wsConfig.server}")

  @Volatile
  private var token = TokenInfo.noToken
  private val mutex = Mutex()
  private val server get() = StandInServer.connect(wsConfig.server)

  suspend fun signInWithToken(t: TokenInfo) {
    val revocations = server.revocations.value
    val profile = server.profile(t.accessToken) ?: error("Access token is not valid")
    token = t
    persistence.put("refreshToken", t.refreshToken.orEmpty())
    val api = ApiService { ensureSession() }
    workspace.value = Workspace(KCircletClient(api, TokenSource { token }), Prop(MutableStateFlow(profile)))
    // A server that ends its sessions, even just after the token was checked, is noticed at once,
    // as a dropped connection would be.
    lifetime.scope.launch(start = CoroutineStart.UNDISPATCHED) { server.revocations.dropWhile { it == revocations }.collect { runCatching { ensureSession() } } }
  }

  private suspend fun ensureSession(): StandInServer = mutex.withLock {
    val server = server
    check(!lifetime.isTerminated) { "The session of ${wsConfig.server} has ended" }
    if (server.profile(token.accessToken) != null) return server
    val refreshed = host.refreshToken(token, wsConfig)
    if (server.profile(refreshed.accessToken) != null) {
      token = refreshed
      return server
    }
    if (!lifetime.isTerminated) host.authFailed("401", "The session of ${wsConfig.server} has expired")
    error("Not signed in to ${wsConfig.server}")
  }

  suspend fun signOut(a: Boolean, b: Boolean = false) {
    workspace.value = null
    lifetime.terminate()
  }
}
