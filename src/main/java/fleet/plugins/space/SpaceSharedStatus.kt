/*
 * Entity recording whether a space is shared, keyed by a unique space id and tied to its account.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

interface SpaceSharedStatus : LegacyEntity {
  @Unique
  var spaceId: String

  @CascadeDeleteBy
  var account: SpaceAccount

  var shared: Boolean
}
