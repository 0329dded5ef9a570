/*
 * Keeps the three attribute ids and, as the entity factory, wraps each eid in an implementation
 * that shares them.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class SpaceSharedStatusGeneratedSchema(val accountAttr: Long, val sharedAttr: Long, val spaceIdAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = SpaceSharedStatusGeneratedImpl(eid, initialized, this)
}
