/*
 * Sets up the user profile entity inside a SchemaBuilder and returns the factory for it. It first
 * registers both supertypes. It then links each property to any attribute already found for it,
 * and declares the three attributes under fully qualified names. Finally it looks each attribute
 * up again and wraps the ids in a WorkspaceUserProfileGeneratedSchema.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

public object WorkspaceUserProfileGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(WorkspaceUserProfile::class)
    // A null result means no attribute is known yet for this property, so nothing is linked here.
    val idAttr = RTfindAttribute(WorkspaceUserProfile::id)
    if (idAttr != null) {
      RTaddPropertyToAttribute(idAttr, WorkspaceUserProfile::id)
    }
    val fullNameAttr = RTfindAttribute(WorkspaceUserProfile::fullName)
    if (fullNameAttr != null) {
      RTaddPropertyToAttribute(fullNameAttr, WorkspaceUserProfile::fullName)
    }
    val accountAttr = RTfindAttribute(WorkspaceUserProfile::account)
    if (accountAttr != null) {
      RTaddPropertyToAttribute(accountAttr, WorkspaceUserProfile::account)
    }
    // The flag patterns differ between the three declarations. Account sets positions two and six,
    // id sets position four, and fullName sets neither; all three set position seven.
    RTdeclareAttribute(WorkspaceUserProfile::account, "fleet.plugins.space.WorkspaceUserProfile/account", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(WorkspaceUserProfile::fullName, "fleet.plugins.space.WorkspaceUserProfile/fullName", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(WorkspaceUserProfile::id, "fleet.plugins.space.WorkspaceUserProfile/id", RTSchemaConstructor(false, false, false, true, false, false, true, false))
    // Each !! throws if a lookup still finds no attribute after the declarations. The ids are
    // widened to Long and passed in constructor order: account, fullName, id.
    return WorkspaceUserProfileGeneratedSchema(RTfindAttribute(WorkspaceUserProfile::account)!!.toLong(), RTfindAttribute(WorkspaceUserProfile::fullName)!!.toLong(), RTfindAttribute(WorkspaceUserProfile::id)!!.toLong())
  }
}
