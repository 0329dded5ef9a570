/*
 * Implements TemplateEntity over a BaseEntity, storing each property under the attribute id kept
 * in the TemplateEntityGeneratedSchema it is given. Every getter casts the stored value to the
 * declared non-null type, so a missing or mistyped value throws on read.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class TemplateEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: TemplateEntityGeneratedSchema) : BaseEntity(eid, TemplateEntity::class, initialized), TemplateEntity {
  override var account: SpaceAccount
    get() = this.RTget(entitySchema.accountAttr) as SpaceAccount
    set(value) = this.RTset(entitySchema.accountAttr, value)
  /**
   * templateChange sets branch and repository only when it creates the entity, so later template
   * edits leave these two as first stored.
   */
  override var branch: String
    get() = this.RTget(entitySchema.branchAttr) as String
    set(value) = this.RTset(entitySchema.branchAttr, value)
  override var id: String
    get() = this.RTget(entitySchema.idAttr) as String
    set(value) = this.RTset(entitySchema.idAttr, value)
  override var ideVersion: String
    get() = this.RTget(entitySchema.ideVersionAttr) as String
    set(value) = this.RTset(entitySchema.ideVersionAttr, value)
  override var instanceTypeName: String
    get() = this.RTget(entitySchema.instanceTypeNameAttr) as String
    set(value) = this.RTset(entitySchema.instanceTypeNameAttr, value)
  override var name: String
    get() = this.RTget(entitySchema.nameAttr) as String
    set(value) = this.RTset(entitySchema.nameAttr, value)
  override var repository: String
    get() = this.RTget(entitySchema.repositoryAttr) as String
    set(value) = this.RTset(entitySchema.repositoryAttr, value)
  override var sshEnabled: Boolean
    get() = this.RTget(entitySchema.sshEnabledAttr) as Boolean
    set(value) = this.RTset(entitySchema.sshEnabledAttr, value)
}
