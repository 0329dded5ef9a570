/*
 * Database change that sets the shared flag on the status entity for one spaceId.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

internal class SharedStatusChange(private val spaceId: String, private val shared: Boolean) : (ChangeScope) -> Unit? {
  override fun invoke(changeScope: ChangeScope): Unit? {
    // Yields null when no entity matches.
    return lookupOne(SpaceSharedStatus::spaceId, spaceId)?.let {
      it.shared = shared
    }
  }
}
