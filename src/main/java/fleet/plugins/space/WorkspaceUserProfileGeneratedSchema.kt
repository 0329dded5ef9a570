/*
 * Stores the three profile attribute ids and builds profile instances whose accessors use them for
 * every read and write.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class WorkspaceUserProfileGeneratedSchema(
  public val accountAttr: Long,
  public val fullNameAttr: Long,
  public val idAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
      WorkspaceUserProfileGeneratedImpl(eid, initialized, this)
}
