// Stand-in for the remote-workspace server: an in-process server per URL, loaded from a JSON file
// or built in tests. It signs users in, issues tokens, and keeps workspaces whose states move
// over time, dev configurations and repositories.
package circlet.server

import circlet.client.api.TD_MemberProfile
import circlet.client.api.TD_ProfileName
import circlet.client.api.impl.RepositoryMatch
import circlet.platform.api.Ref
import circlet.rd.api.DevEnvironmentDisplayState
import circlet.rd.api.EnvDelayedDeletion
import circlet.rd.api.RdDateTime
import circlet.rd.api.RdDevConfigurationId
import circlet.rd.api.RdFromDevConfiguration
import circlet.rd.api.RdIdeType
import circlet.rd.api.RdIdeVersionDetails
import circlet.rd.api.RdVcsData
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.RdWorkspaceState.*
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.spaceport.RdDevConfiguration
import circlet.rd.api.spaceport.RdIde
import circlet.rd.api.spaceport.RdIdeVersion
import circlet.rd.api.spaceport.RdRepoConnection
import circlet.rd.api.spaceport.RdRepository
import java.nio.file.Files
import java.nio.file.Path
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ProfileConfig(val id: String, val firstName: String, val lastName: String)

@Serializable
data class RepositoryConfig(val cloneUrl: String, val name: String, val projectKeys: List<String>)

@Serializable
data class DevConfigurationConfig(
  val id: String,
  val name: String,
  val repository: String,
  val defaultBranch: String? = null,
  val ideVersion: String? = null,
  val instanceType: String = "regular",
  val sshEnabled: Boolean? = null,
)

@Serializable
data class WorkspaceConfig(
  val id: String,
  val externalId: String,
  val name: String,
  val ideType: String = "jetbrains-fleet",
  val state: RdWorkspaceState = Hibernated,
  val repository: String,
  val branch: String = "main",
  val created: String,
  val owner: ProfileConfig? = null,
  val template: String,
  val ideBuild: String? = null,
  val jwkThumbprint: String? = null,
  val shared: Boolean = false,
  val delayedDeletion: String? = null,
  /** Raw connection data; when absent it is built from jwkThumbprint. */
  val connectionData: String? = null,
  /** A start that ends in FailedToStart. */
  val failsToStart: Boolean = false,
)

@Serializable
data class ServerConfig(
  val url: String,
  val profile: ProfileConfig,
  val refreshTokens: List<String> = emptyList(),
  val authCodes: List<String> = emptyList(),
  val repositories: List<RepositoryConfig> = emptyList(),
  val devConfigurations: List<DevConfigurationConfig> = emptyList(),
  val workspaces: List<WorkspaceConfig> = emptyList(),
  /** How long each step of a state change takes. */
  val stepMillis: Long = 1000,
)

class Issued(val accessToken: String, val refreshToken: String)

class StandInServer(val config: ServerConfig) {
  companion object {
    private val servers = ConcurrentHashMap<String, StandInServer>()
    private val json = Json { ignoreUnknownKeys = true }

    fun find(url: String): StandInServer? = servers[url.trimEnd('/')]

    /** The server at url, as a client that connects to it sees it. */
    fun connect(url: String): StandInServer = find(url) ?: error("Cannot connect to $url")

    fun start(config: ServerConfig) = StandInServer(config).also { servers[config.url.trimEnd('/')] = it }

    fun load(file: Path) = start(json.decodeFromString(ServerConfig.serializer(), Files.readString(file)))
  }

  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val accessTokens = ConcurrentHashMap.newKeySet<String>()
  private val refreshTokens = ConcurrentHashMap.newKeySet<String>().apply { addAll(config.refreshTokens) }
  private val authCodes = ConcurrentHashMap.newKeySet<String>().apply { addAll(config.authCodes) }
  private val me = config.profile.toProfile()
  private val records = ConcurrentHashMap<String, WorkspaceConfig>()
  private val workspaceFlows = ConcurrentHashMap<String, MutableStateFlow<Rd_Workspace>>()

  /** Bumped whenever the server ends its sessions. */
  val revocations = MutableStateFlow(0)
  val workspaceRefs = MutableStateFlow<List<Ref<Rd_Workspace>>>(emptyList())
  val devConfigurations = MutableStateFlow(config.devConfigurations.map { it.toRd() })

  init {
    config.workspaces.forEach { addWorkspace(it) }
  }

  private fun ProfileConfig.toProfile() = TD_MemberProfile(id, TD_ProfileName(firstName, lastName))

  private fun DevConfigurationConfig.toRd() = RdDevConfiguration(
    id, name, RdIde(ideVersion?.let { RdIdeVersion(it) }), instanceType, sshEnabled,
    RdRepoConnection(defaultBranch, Ref(repository, MutableStateFlow(RdRepository(repository)))),
  )

  private fun WorkspaceConfig.toRd() = Rd_Workspace(
    id = id,
    externalId = externalId,
    name = name,
    state = state,
    displayState = when (state) {
      Starting -> DevEnvironmentDisplayState.Starting
      Active, Unhealthy -> DevEnvironmentDisplayState.Active
      Hibernating -> DevEnvironmentDisplayState.Stopping
      Hibernated -> DevEnvironmentDisplayState.Stopped
      FailedToStart, Failed -> DevEnvironmentDisplayState.Failed
      Deleting, Deleted -> DevEnvironmentDisplayState.Deleted
    },
    stateReason = null,
    vcsData = RdVcsData(repository, branch),
    delayedDeletion = delayedDeletion?.let { EnvDelayedDeletion(it) },
    ownerUser = (owner?.toProfile() ?: me).let { Ref(it.id, MutableStateFlow(it)) },
    created = RdDateTime(created),
    ideVersionDetails = RdIdeVersionDetails(ideBuild),
    configurationSource = RdFromDevConfiguration(RdDevConfigurationId(template)),
    ideType = RdIdeType(ideType),
    shared = shared,
  )

  private fun issueTokens() = Issued("access-" + UUID.randomUUID(), "refresh-" + UUID.randomUUID()).also {
    accessTokens += it.accessToken
    refreshTokens += it.refreshToken
  }

  /** Tokens for the user who signs in interactively. */
  fun issue(): Issued = issueTokens()

  fun refresh(refreshToken: String): Issued? = if (refreshToken in refreshTokens) issueTokens() else null

  fun exchange(authCode: String): Issued? = if (authCodes.remove(authCode)) issueTokens() else null

  fun profile(accessToken: String): TD_MemberProfile? = me.takeIf { accessToken in accessTokens }

  /** Ends every session: access and refresh tokens stop working. */
  fun revoke() {
    accessTokens.clear()
    refreshTokens.clear()
    revocations.update { it + 1 }
  }

  fun addWorkspace(w: WorkspaceConfig) {
    records[w.id] = w
    workspaceFlows[w.id] = MutableStateFlow(w.toRd())
    workspaceRefs.update { refs -> refs + Ref(w.id, workspaceFlows.getValue(w.id)) }
  }

  fun workspaceRecord(id: String): WorkspaceConfig? = records[id]

  fun workspace(id: String): Ref<Rd_Workspace>? = workspaceFlows[id]?.let { Ref(id, it) }

  /** Changes a workspace; every change reaches the clients that follow it. */
  fun update(id: String, f: (WorkspaceConfig) -> WorkspaceConfig) {
    val record = records.compute(id) { _, w -> f(w ?: error("No workspace $id")) }!!
    workspaceFlows.getValue(id).value = record.toRd()
  }

  fun setDevConfigurations(list: List<DevConfigurationConfig>) {
    devConfigurations.value = list.map { it.toRd() }
  }

  private fun later(id: String, vararg steps: (WorkspaceConfig) -> WorkspaceConfig) {
    scope.launch {
      for (step in steps) {
        delay(config.stepMillis)
        update(id, step)
      }
    }
  }

  fun start(id: String) {
    if (records[id]?.state != Hibernated) return
    update(id) { it.copy(state = Starting) }
    later(id, { it.copy(state = if (it.failsToStart) FailedToStart else Active) })
  }

  fun stop(id: String) {
    if (records[id]?.state != Active) return
    update(id) { it.copy(state = Hibernating) }
    later(id, { it.copy(state = Hibernated) })
  }

  fun delete(id: String) = update(id) { it.copy(delayedDeletion = OffsetDateTime.now().plusDays(7).toString()) }

  fun cancelDeletion(id: String) = update(id) { it.copy(delayedDeletion = null) }

  fun share(id: String, shared: Boolean) = update(id) { it.copy(shared = shared) }

  fun connectionData(id: String): String? =
    records[id]?.let { w -> w.connectionData ?: w.jwkThumbprint?.let { """{"jwkThumbprint":"$it"}""" } }

  fun findRepository(url: String): RepositoryMatch? =
    config.repositories.firstOrNull { it.cloneUrl == url }?.let { RepositoryMatch(it.name, it.projectKeys) }
}
