package fleet.plugins.space

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/* GENERATED CODE, DO NOT EDIT BY HAND! */
public class SpaceConnectionStatusGeneratedSchema(
  public val attemptsAttr: Long,
  public val spaceIdAttr: Long,
  
): EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = SpaceConnectionStatusGeneratedImpl(eid, initialized, this)
  
}
