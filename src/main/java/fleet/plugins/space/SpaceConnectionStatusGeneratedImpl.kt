/*
 * Backs the connection-status properties with database attributes, using the ids held by the
 * schema.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class SpaceConnectionStatusGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: SpaceConnectionStatusGeneratedSchema) : BaseEntity(eid, SpaceConnectionStatus::class, initialized), SpaceConnectionStatus {
  /**
   * Casting to Number and calling toInt accepts any stored numeric type. A Long, for example, is
   * narrowed to its low 32 bits rather than rejected.
   */
  override var attempts: Int
    get() = (this.RTget(entitySchema.attemptsAttr) as Number).toInt()
    set(value) = this.RTset(entitySchema.attemptsAttr, value)
  override var spaceId: String
    get() = this.RTget(entitySchema.spaceIdAttr) as String
    set(value) = this.RTset(entitySchema.spaceIdAttr, value)
}
