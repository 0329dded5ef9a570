/*
 * Entity for one server template of an account, which templateChange creates by id and partly
 * refreshes on every later call.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity

interface TemplateEntity : LegacyEntity {
  @Indexed
  var id: String

  var name: String

  @CascadeDeleteBy
  var account: SpaceAccount

  var branch: String

  var ideVersion: String

  var repository: String

  var instanceTypeName: String

  var sshEnabled: Boolean
}
