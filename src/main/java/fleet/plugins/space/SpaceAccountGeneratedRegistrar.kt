/*
 * Registers the account schema with the database builder. It first marks the entity's
 * superclasses, then links each property to its attribute if the builder already knows one. Next
 * it declares all six attributes under qualified string names with flag sets. Finally it looks
 * each one up again and packs the ids into the schema object that serves as the entity factory.
 * The declarations must come before that final lookup.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object SpaceAccountGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
      // Both supertypes are registered so the entity is known under LegacyEntity as well as
      // SpaceAccount.
      RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, SpaceAccount::class)
    (RTfindAttribute(this, SpaceAccount::displayName))?.let{
      // This runs only when the attribute already exists. A missing one is skipped here and
      // created by the declarations below.
      RTaddPropertyToAttribute(this, it, SpaceAccount::displayName)
    }
    (RTfindAttribute(this, SpaceAccount::serverUrl))?.let{
      RTaddPropertyToAttribute(this, it, SpaceAccount::serverUrl)
    }
    (RTfindAttribute(this, SpaceAccount::profileId))?.let{
      RTaddPropertyToAttribute(this, it, SpaceAccount::profileId)
    }
    (RTfindAttribute(this, SpaceAccount::workspaceManager))?.let{
      RTaddPropertyToAttribute(this, it, SpaceAccount::workspaceManager)
    }
    (RTfindAttribute(this, SpaceAccount::workspacesLoaded))?.let{
      RTaddPropertyToAttribute(this, it, SpaceAccount::workspacesLoaded)
    }
    (RTfindAttribute(this, SpaceAccount::templatesLoaded))?.let{
      RTaddPropertyToAttribute(this, it, SpaceAccount::templatesLoaded)
    }
    // The flag sets differ only for profileId, which sets the fourth flag, and serverUrl, which
    // sets the third. These are the two properties annotated @Unique and @Indexed in the
    // interface.
    RTdeclareAttribute(this, SpaceAccount::displayName, "fleet.plugins.space.SpaceAccount/displayName", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, SpaceAccount::profileId, "fleet.plugins.space.SpaceAccount/profileId", RTSchemaConstructor(false, false, false, true, false, false, true, false))
    RTdeclareAttribute(this, SpaceAccount::serverUrl, "fleet.plugins.space.SpaceAccount/serverUrl", RTSchemaConstructor(false, false, true, false, false, false, true, false))
    RTdeclareAttribute(this, SpaceAccount::templatesLoaded, "fleet.plugins.space.SpaceAccount/templatesLoaded", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, SpaceAccount::workspaceManager, "fleet.plugins.space.SpaceAccount/workspaceManager", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, SpaceAccount::workspacesLoaded, "fleet.plugins.space.SpaceAccount/workspacesLoaded", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Every lookup must succeed after the declarations above, or the !! throws. The ids go in the
    // constructor's order, which is alphabetical and not declaration order. Since all of them are
    // Long, a swapped argument would compile and silently point a property at the wrong attribute.
    return SpaceAccountGeneratedSchema(RTfindAttribute(this, SpaceAccount::displayName)!!.toLong(), RTfindAttribute(this, SpaceAccount::profileId)!!.toLong(), RTfindAttribute(this, SpaceAccount::serverUrl)!!.toLong(), RTfindAttribute(this, SpaceAccount::templatesLoaded)!!.toLong(), RTfindAttribute(this, SpaceAccount::workspaceManager)!!.toLong(), RTfindAttribute(this, SpaceAccount::workspacesLoaded)!!.toLong())
  }
}
