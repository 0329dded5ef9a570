/*
 * Maps each profile property onto a database attribute. Getters call RTget and cast the result,
 * and setters call RTset, both using the id held in the schema this instance was created with.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

public class WorkspaceUserProfileGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  entitySchema: WorkspaceUserProfileGeneratedSchema,
) : BaseEntity(eid, WorkspaceUserProfile::class, initialized), WorkspaceUserProfile {
  /**
   * All three accessors read their attribute id from this field.
   */
  public val entitySchema: WorkspaceUserProfileGeneratedSchema = entitySchema

  override var account: SpaceAccount
    get() = RTget(entitySchema.accountAttr) as SpaceAccount
    set(`value`) {
      RTset(entitySchema.accountAttr, `value`)
    }

  override var fullName: String
    get() = RTget(entitySchema.fullNameAttr) as String
    set(`value`) {
      RTset(entitySchema.fullNameAttr, `value`)
    }

  override var id: String
    get() = RTget(entitySchema.idAttr) as String
    set(`value`) {
      RTset(entitySchema.idAttr, `value`)
    }
}
