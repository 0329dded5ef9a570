/*
 * Declares a stored user profile entity with a unique id, a full name and a cascade-linked
 * account.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

public interface WorkspaceUserProfile : LegacyEntity {
  @Unique
  var id: String

  var fullName: String

  @CascadeDeleteBy
  var account: SpaceAccount
}
