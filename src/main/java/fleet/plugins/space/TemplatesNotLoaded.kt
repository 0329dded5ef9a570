/*
 * Database change that clears the account's templatesLoaded flag, which TemplatesLoaded sets.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.ChangeScope

internal class TemplatesNotLoaded(private val account: SpaceAccount) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    account.templatesLoaded = false
  }
}
