/*
 * Builds the schema for workspace entities in three passes over the same fifteen properties. It
 * first links each property to an attribute the builder already has, then declares every attribute
 * under a qualified name with its flags, and finally reads each attribute back and packs the ids
 * into a WorkspaceEntityGeneratedSchema. WorkspaceEntityGeneratedImpl reads and writes every
 * property through those ids, so a property added to the entity needs an entry in all three passes
 * here and an accessor there.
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

/**
 * Registers the WorkspaceEntity schema. `open` is a suspend function property, so it is named
 * through the WorkspaceEntityOpenRef object.
 */
object WorkspaceEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * The returned WorkspaceEntityGeneratedSchema serves as the EntityFactory; its attribute ids are
   * the ones WorkspaceEntityGeneratedImpl passes to RTget and RTset.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, WorkspaceEntity::class)
    // Where RTfindAttribute returns null the let is skipped, so this pass adds the property only
    // to an attribute the lookup found; the declarations below run in every case.
    RTfindAttribute(this, WorkspaceEntity::account)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::account)
    }
    RTfindAttribute(this, WorkspaceEntity::branch)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::branch)
    }
    RTfindAttribute(this, WorkspaceEntity::created)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::created)
    }
    RTfindAttribute(this, WorkspaceEntity::deletionState)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::deletionState)
    }
    RTfindAttribute(this, WorkspaceEntity::displayState)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::displayState)
    }
    RTfindAttribute(this, WorkspaceEntity::externalId)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::externalId)
    }
    RTfindAttribute(this, WorkspaceEntity::id)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::id)
    }
    RTfindAttribute(this, WorkspaceEntity::ideVersion)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::ideVersion)
    }
    RTfindAttribute(this, WorkspaceEntity::name)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::name)
    }
    // open is looked up, linked, declared and read back through WorkspaceEntityOpenRef at every
    // step, so the attribute and the openAttr id all refer to that object instead of
    // WorkspaceEntity::open.
    RTfindAttribute(this, WorkspaceEntityOpenRef)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntityOpenRef)
    }
    RTfindAttribute(this, WorkspaceEntity::owner)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::owner)
    }
    RTfindAttribute(this, WorkspaceEntity::repoName)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::repoName)
    }
    RTfindAttribute(this, WorkspaceEntity::stateReason)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::stateReason)
    }
    RTfindAttribute(this, WorkspaceEntity::status)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::status)
    }
    RTfindAttribute(this, WorkspaceEntity::templateId)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, WorkspaceEntity::templateId)
    }
    // Each declaration names the attribute WorkspaceEntity/<property> under the package. Among the
    // eight flags, the second is set only for account and owner, the two properties that hold
    // entities, and the sixth is set only for account.
    RTdeclareAttribute(this, WorkspaceEntity::account, "fleet.plugins.space.WorkspaceEntity/account", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::branch, "fleet.plugins.space.WorkspaceEntity/branch", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::created, "fleet.plugins.space.WorkspaceEntity/created", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The seventh flag is false here and for ideVersion and owner, the three properties declared
    // nullable in WorkspaceEntityGeneratedImpl, and true for every other attribute.
    RTdeclareAttribute(this, WorkspaceEntity::deletionState, "fleet.plugins.space.WorkspaceEntity/deletionState", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    RTdeclareAttribute(this, WorkspaceEntity::displayState, "fleet.plugins.space.WorkspaceEntity/displayState", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::externalId, "fleet.plugins.space.WorkspaceEntity/externalId", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // id is the only attribute with the third flag set.
    RTdeclareAttribute(this, WorkspaceEntity::id, "fleet.plugins.space.WorkspaceEntity/id", RTSchemaConstructor(false, false, true, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::ideVersion, "fleet.plugins.space.WorkspaceEntity/ideVersion", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    RTdeclareAttribute(this, WorkspaceEntity::name, "fleet.plugins.space.WorkspaceEntity/name", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The name keeps the plain property name open, like the other attributes, even though the
    // reference object is passed in place of the property.
    RTdeclareAttribute(this, WorkspaceEntityOpenRef, "fleet.plugins.space.WorkspaceEntity/open", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::owner, "fleet.plugins.space.WorkspaceEntity/owner", RTSchemaConstructor(false, true, false, false, false, false, false, false))
    RTdeclareAttribute(this, WorkspaceEntity::repoName, "fleet.plugins.space.WorkspaceEntity/repoName", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::stateReason, "fleet.plugins.space.WorkspaceEntity/stateReason", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::status, "fleet.plugins.space.WorkspaceEntity/status", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, WorkspaceEntity::templateId, "fleet.plugins.space.WorkspaceEntity/templateId", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Each lookup here expects the attribute declared above; a null makes !! throw and the
    // registration fails. Ids are converted with toLong before being stored in the schema.
    return WorkspaceEntityGeneratedSchema(
      accountAttr = RTfindAttribute(this, WorkspaceEntity::account)!!.toLong(),
      branchAttr = RTfindAttribute(this, WorkspaceEntity::branch)!!.toLong(),
      createdAttr = RTfindAttribute(this, WorkspaceEntity::created)!!.toLong(),
      deletionStateAttr = RTfindAttribute(this, WorkspaceEntity::deletionState)!!.toLong(),
      displayStateAttr = RTfindAttribute(this, WorkspaceEntity::displayState)!!.toLong(),
      externalIdAttr = RTfindAttribute(this, WorkspaceEntity::externalId)!!.toLong(),
      idAttr = RTfindAttribute(this, WorkspaceEntity::id)!!.toLong(),
      ideVersionAttr = RTfindAttribute(this, WorkspaceEntity::ideVersion)!!.toLong(),
      nameAttr = RTfindAttribute(this, WorkspaceEntity::name)!!.toLong(),
      openAttr = RTfindAttribute(this, WorkspaceEntityOpenRef)!!.toLong(),
      ownerAttr = RTfindAttribute(this, WorkspaceEntity::owner)!!.toLong(),
      repoNameAttr = RTfindAttribute(this, WorkspaceEntity::repoName)!!.toLong(),
      stateReasonAttr = RTfindAttribute(this, WorkspaceEntity::stateReason)!!.toLong(),
      statusAttr = RTfindAttribute(this, WorkspaceEntity::status)!!.toLong(),
      templateIdAttr = RTfindAttribute(this, WorkspaceEntity::templateId)!!.toLong(),
    )
  }
}
