/*
 * Backs the SpaceSharedStatus entity interface with database storage. Each property reads and
 * writes through RTget and RTset, keyed by this entity and an attribute id from the shared schema
 * object.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class SpaceSharedStatusGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: SpaceSharedStatusGeneratedSchema) : BaseEntity(eid, SpaceSharedStatus::class, initialized), SpaceSharedStatus {

  /**
   * Each getter casts the stored value to the declared type, so a value of another type throws
   * ClassCastException.
   */
  override var account: SpaceAccount
    get() = RTget(this, entitySchema.accountAttr) as SpaceAccount
    set(account) = RTset(this, entitySchema.accountAttr, account)

  override var shared: Boolean
    get() = RTget(this, entitySchema.sharedAttr) as Boolean
    set(shared) = RTset(this, entitySchema.sharedAttr, shared)

  override var spaceId: String
    get() = RTget(this, entitySchema.spaceIdAttr) as String
    set(spaceId) = RTset(this, entitySchema.spaceIdAttr, spaceId)

}
