/*
 * Holds the numeric id of each TemplateEntity attribute and, as the entity factory, builds each
 * entity from an entity id, an initialized flag and this schema.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class TemplateEntityGeneratedSchema(
  val accountAttr: Long,
  val branchAttr: Long,
  val idAttr: Long,
  val ideVersionAttr: Long,
  val instanceTypeNameAttr: Long,
  val nameAttr: Long,
  val repositoryAttr: Long,
  val sshEnabledAttr: Long
)
: EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    TemplateEntityGeneratedImpl(eid, initialized, this)
}
