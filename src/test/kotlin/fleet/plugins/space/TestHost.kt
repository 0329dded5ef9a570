package fleet.plugins.space

import circlet.rd.api.RdWorkspaceState
import circlet.server.DevConfigurationConfig
import circlet.server.ProfileConfig
import circlet.server.RepositoryConfig
import circlet.server.ServerConfig
import circlet.server.StandInServer
import circlet.server.WorkspaceConfig
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.dock.connectors.ConnectToRemoteWorkspace
import fleet.host.Host
import fleet.kernel.plugins.getApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

fun workspace(id: String, state: RdWorkspaceState = RdWorkspaceState.Active, ideType: String = "jetbrains-fleet") = WorkspaceConfig(
  id = id, externalId = "ext-$id", name = "Workspace $id", ideType = ideType, state = state, repository = "demo",
  branch = "main", created = "2026-03-04T10:15:00+05:00", template = "t1", ideBuild = "1.48.100", jwkThumbprint = "jwk-$id",
)

/** A client's lobby connection to workspace w1, with metadata. */
fun lobby(vararg metadata: Pair<String, String>) =
  ConnectToRemoteWorkspace.Lobby("https://lobby.test", "jwk-w1", "ext-w1", false, mapOf(*metadata))

/** A stand-in server at url with a profile, a refresh token, an auth code, a repository and a template. */
fun server(url: String, vararg workspaces: WorkspaceConfig) = StandInServer.start(
  ServerConfig(
    url = url, profile = ProfileConfig("p1", "Ada", "Lovelace"), refreshTokens = listOf("refresh-ok"), authCodes = listOf("code-ok"),
    repositories = listOf(RepositoryConfig("https://git.test/demo.git", "demo", listOf("DEMO"))),
    devConfigurations = listOf(DevConfigurationConfig("t1", "Template one", "demo", "main", "1.48", "large", true)),
    workspaces = workspaces.toList(), stepMillis = 100,
  )
)

/** Runs body with SpacePlugin loaded in a new host; the host's context (keychain, HTTP) is the body's. */
fun withPlugin(supervisor: Boolean = true, clientParams: Any? = null, body: suspend Host.() -> Unit) = runBlocking {
  val host = Host(supervisor, clientParams)
  host.load(SpacePlugin())
  try {
    withContext(host.scope.coroutineContext.minusKey(Job)) { withTimeout(60_000) { host.body() } }
  } finally {
    host.unload()
    host.close()
  }
}

val api get() = getApi(SpaceAPI)

/** Signs in to url from the keychain with the server's refresh token; the account, once its workspaces are loaded. */
suspend fun Host.signIn(url: String): SpaceAccount {
  keychain.setPassword(keychainKey(url), "refresh-ok")
  until { singletonOrNull<SpaceAccount>()?.workspacesLoaded == true }
  return singletonOrNull<SpaceAccount>()!!
}

suspend fun until(f: () -> Boolean) {
  withTimeout(45_000) { while (!f()) delay(20) }
}
