/*
 * Database change that applies a template diff for one account: it removes the templates listed as
 * deleted, then passes each new configuration to templateChange.
 */
package fleet.plugins.space

import circlet.rd.api.spaceport.RdDevConfiguration
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

internal class TemplateChanges(private val deleted: List<String>, private val newTemplates: List<RdDevConfiguration>, private val account: SpaceAccount) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    for (id in deleted) {
      // Ids with no matching entity are skipped.
      lookupOne(TemplateEntity::id, id)?.let { changeScope.delete(it) }
    }
    for (it in newTemplates) {
      changeScope.templateChange(it, account)
    }
  }
}
