/*
 * Holds the six attribute ids resolved at registration and creates account entities that read and
 * write through those ids.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class SpaceAccountGeneratedSchema(val displayNameAttr: Long, val profileIdAttr: Long, val serverUrlAttr: Long, val templatesLoadedAttr: Long, val workspaceManagerAttr: Long, val workspacesLoadedAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: kotlin.Boolean): Entity = SpaceAccountGeneratedImpl(eid, initialized, this)
}
