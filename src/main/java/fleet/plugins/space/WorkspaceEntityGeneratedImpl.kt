/*
 * Implements WorkspaceEntity over a BaseEntity: each property reads and writes its value through
 * RTget and RTset, using the attribute id stored in the schema that
 * WorkspaceEntityGeneratedRegistrar builds. Getters cast the stored value to the declared type.
 * Non-null properties throw if the stored value is null or of another type, while the nullable
 * ones return null.
 */
package fleet.plugins.space

import circlet.rd.api.DevEnvironmentDisplayState
import circlet.rd.api.EnvDelayedDeletion
import circlet.rd.api.RdWorkspaceState
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import java.time.LocalDateTime

class WorkspaceEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: WorkspaceEntityGeneratedSchema) : BaseEntity(eid, WorkspaceEntity::class, initialized), WorkspaceEntity {
  override var account: SpaceAccount
    get() = this.RTget(entitySchema.accountAttr) as SpaceAccount
    set(value) = this.RTset(entitySchema.accountAttr, value)
  /**
   * workspaceChange writes "default" for a blank branch only when it creates the entity; later
   * updates store the server's branchName as given.
   */
  override var branch: String
    get() = this.RTget(entitySchema.branchAttr) as String
    set(value) = this.RTset(entitySchema.branchAttr, value)
  /**
   * Filled once, on creation, from the server's created timestamp, parsed as a ZonedDateTime with
   * its offset dropped.
   */
  override var created: LocalDateTime
    get() = this.RTget(entitySchema.createdAttr) as LocalDateTime
    set(value) = this.RTset(entitySchema.createdAttr, value)
  override var deletionState: EnvDelayedDeletion?
    get() = this.RTget(entitySchema.deletionStateAttr) as EnvDelayedDeletion?
    set(value) = this.RTset(entitySchema.deletionStateAttr, value)
  override var displayState: DevEnvironmentDisplayState
    get() = this.RTget(entitySchema.displayStateAttr) as DevEnvironmentDisplayState
    set(value) = this.RTset(entitySchema.displayStateAttr, value)
  override var externalId: String
    get() = this.RTget(entitySchema.externalIdAttr) as String
    set(value) = this.RTset(entitySchema.externalIdAttr, value)
  override var id: String
    get() = this.RTget(entitySchema.idAttr) as String
    set(value) = this.RTset(entitySchema.idAttr, value)
  override var ideVersion: String?
    get() = this.RTget(entitySchema.ideVersionAttr) as String?
    set(value) = this.RTset(entitySchema.ideVersionAttr, value)
  override var name: String
    get() = this.RTget(entitySchema.nameAttr) as String
    set(value) = this.RTset(entitySchema.nameAttr, value)
  /**
   * Holds the lambda that workspaceChange sets on creation; calling it runs openWorkspace for this
   * workspace with the given window id.
   */
  @Suppress("UNCHECKED_CAST")
  override var open: suspend (line: Long) -> Unit
    get() = this.RTget(entitySchema.openAttr) as suspend (Long) -> Unit
    set(value) = this.RTset(entitySchema.openAttr, value)
  override var owner: WorkspaceUserProfile?
    get() = this.RTget(entitySchema.ownerAttr) as WorkspaceUserProfile?
    set(value) = this.RTset(entitySchema.ownerAttr, value)
  override var repoName: String
    get() = this.RTget(entitySchema.repoNameAttr) as String
    set(value) = this.RTset(entitySchema.repoNameAttr, value)
  /**
   * Never null here, because workspaceChange falls back to the display state's presentation name
   * when the server gives no reason.
   */
  override var stateReason: String
    get() = this.RTget(entitySchema.stateReasonAttr) as String
    set(value) = this.RTset(entitySchema.stateReasonAttr, value)
  override var status: RdWorkspaceState
    get() = this.RTget(entitySchema.statusAttr) as RdWorkspaceState
    set(value) = this.RTset(entitySchema.statusAttr, value)
  override var templateId: String
    get() = this.RTget(entitySchema.templateIdAttr) as String
    set(value) = this.RTset(entitySchema.templateIdAttr, value)
}
