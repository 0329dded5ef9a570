package fleet.plugins.space

import circlet.client.api.TD_MemberProfile
import circlet.platform.api.Ref
import circlet.platform.client.property
import circlet.platform.client.resolve
import circlet.rd.api.DevEnvironmentDisplayState
import circlet.rd.api.RdFromDevConfiguration
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.RdWorkspaceService
import circlet.rd.api.impl.devConfigurationService
import circlet.rd.api.impl.rdWorkspaceService
import circlet.rd.api.spaceport.RdDevConfiguration
import circlet.rd.spaceport.devconf.getRepoConnection
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.getOrCreate
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.PluginScope
import fleet.plugins.space.actions.openWorkspace
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libraries.coroutines.extra.Lifetime
import runtime.orFalse
import runtime.ui

/**
 * Only workspaces whose IDE type id equals this value are mirrored into entities; all others are
 * skipped in the ref-following overload.
 */
private val FleetIdeType = "jetbrains-fleet"

/**
 * Every display state except Deleted and Failed; watchWorkspaces follows only refs that resolve to
 * one of these.
 */
private val DevEnvVisibleStates =
  DevEnvironmentDisplayState.entries.minus(listOf(DevEnvironmentDisplayState.Deleted, DevEnvironmentDisplayState.Failed))

/**
 * A workspace snapshot in either state removes its WorkspaceEntity instead of updating it.
 */
private val DevEnvDeletedStates = listOf(
  RdWorkspaceState.Deleting,
  RdWorkspaceState.Deleted,
)

/**
 * Resolves the ref into a live property on the ui context, writes its current value, then writes
 * each later value until lt ends; every write is launched separately in pluginScope, so this
 * returns before any entity is written.
 */
private suspend fun workspaceChange(
  pluginScope: PluginScope,
  workspaceRef: Ref<Rd_Workspace>,
  spaceAccount: SpaceAccount,
  lt: Lifetime,
) {
  withContext(ui) {
    try {
      property(workspaceRef)
        .takeIf { it.value.ideType.id == FleetIdeType }
        ?.also { wp ->
          pluginScope.launch {
            workspaceChange(wp.value, spaceAccount)
          }

          wp.changes.forEach(lt) { ws ->
            pluginScope.launch {
              workspaceChange(ws, spaceAccount)
            }
          }
        }?.value
    }
    catch (e: Exception) {
      // A ref that fails to resolve is logged and never followed; the exception does not reach
      // watchWorkspaces.
      if (logger.isWarnEnabled) logger.warn(e, "Failed to resolve env")
      null
    }
  }
}

/**
 * Mirrors one snapshot into the WorkspaceEntity with the same id inside a single change: delete,
 * update or create, chosen in that order.
 */
private suspend fun workspaceChange(
  workspace: Rd_Workspace,
  spaceAccount: SpaceAccount,
) {
  change {
    val we = lookupOne(WorkspaceEntity::id, workspace.id)
    if (DevEnvDeletedStates.contains(workspace.state)) {
      // A deleting workspace with no entity yet is a no-op, so no entity is ever created for it.
      we?.let { delete(it) }
    }
    else {
      // Only these six fields refresh on later snapshots; owner, created, repoName, open,
      // ideVersion and templateId keep their creation values.
      we?.let {
        it.status = workspace.state
        it.displayState = workspace.displayState
        // Without a server-side reason, the display state's presentation name fills in.
        it.stateReason = workspace.stateReason ?: workspace.displayState.presentationName
        it.branch = workspace.vcsData.branchName
        it.name = workspace.name
        it.deletionState = workspace.delayedDeletion
      } ?: run {
        new(WorkspaceEntity::class) {
          id = workspace.id
          account = spaceAccount
          externalId = workspace.externalId
          name = workspace.name
          status = workspace.state
          displayState = workspace.displayState
          stateReason = workspace.stateReason ?: workspace.displayState.presentationName
          owner = userChange(workspace.ownerUser?.let { spaceUserId -> resolve(spaceUserId) }, account)
          // The zoned timestamp string is parsed and its zone dropped, keeping the local date and
          // time as written.
          created = ZonedDateTime.parse(workspace.created.value).toLocalDateTime()

          repoName = workspace.vcsData.repoName
          branch = workspace.vcsData.branchName.ifBlank { "default" }
          // The closure captures this first snapshot, not later updates.
          open = { windowId ->
            openWorkspace(spaceAccount, workspace, windowId)
          }
          ideVersion = workspace.ideVersionDetails.build
          templateId = (workspace.configurationSource as RdFromDevConfiguration).devConfiguration.id
          deletionState = workspace.delayedDeletion
        }
      }
    }
  }
}


/**
 * Looked up by profile id, so an existing profile is returned unchanged and fullName is set only
 * on creation, e.g. first "Ann", last "Lee" gives "Ann Lee"; a null member gives a null owner.
 */
private fun ChangeScope.userChange(
  spaceUser: TD_MemberProfile?,
  account: SpaceAccount,
) =
  spaceUser?.let {
    getOrCreate(WorkspaceUserProfile::id, it.id) {
      id = it.id
      this.account = account
      fullName = "${it.name.firstName} ${it.name.lastName}"
    }
  }


internal fun ChangeScope.templateChange(devConfiguration: RdDevConfiguration, account: SpaceAccount): Entity {
  return getOrCreate(TemplateEntity::id, devConfiguration.id) {
    id = devConfiguration.id
    name = devConfiguration.name
    this.account = account
    branch = devConfiguration.getRepoConnection().defaultBranch ?: "default"
    ideVersion = devConfiguration.ide.version?.presentationString() ?: "Latest Release"
    repository = resolve(devConfiguration.getRepoConnection().connection).name
    instanceTypeName = devConfiguration.instanceTypeName
    sshEnabled = devConfiguration.sshEnabled.orFalse()
  }.also {
    // These four fields are rewritten on every call, so they track the server, while branch and
    // repository keep the values from creation.
    it.name = devConfiguration.name
    it.ideVersion = devConfiguration.ide.version?.presentationString() ?: "Latest Release"
    it.instanceTypeName = devConfiguration.instanceTypeName
    it.sshEnabled = devConfiguration.sshEnabled.orFalse()
  }
}

/**
 * Follows the signed-in account's workspaces and templates on the server, and changes workspaces
 * there; the entities follow each change.
 */
class SpaceWorkspaceService(val pluginScope: PluginScope) {
  /**
   * Must be assigned before any of the four server calls, because onServer reads it and an
   * unassigned lateinit property throws on access.
   */
  lateinit var account: SpaceAccount

  init {
    // Runs NewAccountHandler for each SpaceAccount entity in pluginScope.
    pluginScope.launch { launchOnEachEntity(SpaceAccount::class, NewAccountHandler(this@SpaceWorkspaceService)) }
  }

  suspend fun watchWorkspaces(account: SpaceAccount) {
    // This lifetime ends both the list subscription and every per-workspace subscription started
    // below.
    val lifetime = account.workspaceManager.lifetime
    val workspaces = withContext(ui) { rdWorkspaceService(account.api()).workspaces() }
    // Concurrent because follow also runs from launched coroutines; add returns false for a seen
    // id, so lists [a,b] then [a,b,c] start following only c.
    val followed = ConcurrentHashMap.newKeySet<String>()
    // The state check runs before add, so a ref skipped as Deleted or Failed is not recorded and
    // can be followed from a later list.
    suspend fun follow(refs: List<Ref<Rd_Workspace>>) =
      refs.filter { resolve(it).displayState in DevEnvVisibleStates && followed.add(it.id) }
        .forEach { workspaceChange(pluginScope, it, account, lifetime) }
    follow(workspaces.value)
    // Set once the first list has been handed to workspaceChange; the entity writes themselves are
    // launched and may land afterwards.
    change { account.workspacesLoaded = true }
    workspaces.changes.forEach(lifetime) { refs -> pluginScope.launch { follow(refs) } }
  }

  suspend fun watchTemplates(account: SpaceAccount) {
    // Cleared before the fetch and set again by each sync.
    change(TemplatesNotLoaded(account))
    val templates = withContext(ui) { devConfigurationService(account.api()).devConfigurations() }
    suspend fun sync(list: List<RdDevConfiguration>) {
      // Stored ids for this account minus incoming ids: stored {t1,t2} with incoming {t2,t3} gives
      // deleted [t1].
      val deleted = lookup(TemplateEntity::account, account).map { it.id } - list.map { it.id }.toSet()
      change(TemplateChanges(deleted, list, account))
      change(TemplatesLoaded(account))
    }
    sync(templates.value)
    templates.changes.forEach(account.workspaceManager.lifetime) { list -> pluginScope.launch { sync(list) } }
  }

  /**
   * Runs the call on the ui context against a service built from the account's API and returns its
   * result.
   */
  private suspend fun <T> onServer(call: suspend RdWorkspaceService.() -> T) = withContext(ui) { rdWorkspaceService(account.api()).call() }

  suspend fun activateWorkspace(workspaceId: String) = onServer { start(workspaceId) }

  suspend fun stopWorkspace(workspaceId: String) = onServer { stop(workspaceId) }

  suspend fun deleteWorkspace(workspaceId: String) = onServer { delete(workspaceId) }

  suspend fun cancelDeletion(workspaceId: String) = onServer { cancelDeletion(workspaceId) }

  /**
   * The local shared status changes only after ShareSpace returns; if it throws, the entity is
   * left as it was.
   */
  suspend fun changeSharingOption(spaceId: String, shared: Boolean) {
    withContext(ui) { ShareSpace(this@SpaceWorkspaceService, spaceId)(this) }
    change(SharedStatusChange(spaceId, shared))
  }
}
