/*
 * Database change that sets the account's templatesLoaded flag; TemplatesNotLoaded clears it.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.ChangeScope

internal class TemplatesLoaded(private val account: SpaceAccount) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    account.templatesLoaded = true
  }
}
