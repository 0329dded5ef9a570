/*
 * Backs each account property with a database attribute. Getters call RTget with the attribute id
 * held by the schema object and cast the result to the declared type. Setters pass the value to
 * RTset under the same id. The object itself keeps only the entity id, the initialized flag and
 * the schema.
 */
package fleet.plugins.space

import circlet.workspaces.WorkspaceManager

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

/**
 * The schema supplies the numeric attribute ids resolved at registration. A getter's cast throws
 * if the stored value is null or of another type.
 */
class SpaceAccountGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: SpaceAccountGeneratedSchema) : BaseEntity(eid, SpaceAccount::class, initialized), SpaceAccount {
  override var displayName: String
    get() = this.RTget(entitySchema.displayNameAttr) as String
    set(value) = this.RTset(entitySchema.displayNameAttr, value)
  override var profileId: String
    get() = this.RTget(entitySchema.profileIdAttr) as String
    set(value) = this.RTset(entitySchema.profileIdAttr, value)
  override var serverUrl: String
    get() = this.RTget(entitySchema.serverUrlAttr) as String
    set(value) = this.RTset(entitySchema.serverUrlAttr, value)
  override var templatesLoaded: Boolean
    get() = this.RTget(entitySchema.templatesLoadedAttr) as Boolean
    set(value) = this.RTset(entitySchema.templatesLoadedAttr, value)
  override var workspaceManager: WorkspaceManager
    get() = this.RTget(entitySchema.workspaceManagerAttr) as WorkspaceManager
    set(value) = this.RTset(entitySchema.workspaceManagerAttr, value)
  override var workspacesLoaded: Boolean
    get() = this.RTget(entitySchema.workspacesLoadedAttr) as Boolean
    set(value) = this.RTset(entitySchema.workspacesLoadedAttr, value)
}
