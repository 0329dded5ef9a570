/*
 * Holds one numeric attribute id per workspace property and, as the entity factory, creates
 * workspace instances tied to this set of ids.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class WorkspaceEntityGeneratedSchema(
  public val accountAttr: Long,
  public val branchAttr: Long,
  public val createdAttr: Long,
  public val deletionStateAttr: Long,
  public val displayStateAttr: Long,
  public val externalIdAttr: Long,
  public val idAttr: Long,
  public val ideVersionAttr: Long,
  public val nameAttr: Long,
  public val openAttr: Long,
  public val ownerAttr: Long,
  public val repoNameAttr: Long,
  public val stateReasonAttr: Long,
  public val statusAttr: Long,
  public val templateIdAttr: Long,
) : EntityFactory {
  /**
   * Forwards eid and the initialized flag unchanged and hands this schema to every instance it
   * builds.
   */
  override fun create(eid: Int, initialized: Boolean): Entity =
      WorkspaceEntityGeneratedImpl(eid, initialized, this)
}
