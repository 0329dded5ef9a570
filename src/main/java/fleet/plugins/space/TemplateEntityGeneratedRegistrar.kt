/*
 * Builds the database schema for TemplateEntity on a SchemaBuilder and returns the factory that
 * creates its entities. Registration runs in passes. First it records the superclasses. Next it
 * binds each property to any attribute the builder already holds. Then it declares one named
 * attribute per property, each with its own flag set. A last pass looks every attribute up again
 * and packs their ids into TemplateEntityGeneratedSchema, so the declare pass must come before it.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object TemplateEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Registers LegacyEntity and then TemplateEntity itself as superclasses on this builder, ahead
    // of every attribute lookup below.
    RTsuperclass(this, com.jetbrains.rhizomedb.LegacyEntity::class)
    RTsuperclass(this, fleet.plugins.space.TemplateEntity::class)
    // Each lookup may return null. Only when the builder already holds an attribute for the
    // property is the property added to it; otherwise the block is skipped.
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::id)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::id)
    }
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::name)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::name)
    }
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::ideVersion)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::ideVersion)
    }
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::instanceTypeName)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::instanceTypeName)
    }
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::repository)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::repository)
    }
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::branch)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::branch)
    }
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::sshEnabled)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::sshEnabled)
    }
    // account is bound the same way; it is the one property whose declaration below carries a flag
    // set unlike the rest.
    RTfindAttribute(this, fleet.plugins.space.TemplateEntity::account)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, fleet.plugins.space.TemplateEntity::account)
    }
    // Declarations go in alphabetical order of property name, each keyed by the type name, a slash
    // and the property name. account's flags differ from the common set in the second and sixth
    // positions.
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::account,
        "fleet.plugins.space.TemplateEntity/account",
        RTSchemaConstructor(false, true, false, false, false, true, true, false)
    )
    // branch uses the flag set shared by ideVersion, instanceTypeName, name, repository and
    // sshEnabled, where only the seventh flag is true.
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::branch,
        "fleet.plugins.space.TemplateEntity/branch",
        RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    // id is the only declaration with its third flag set; otherwise it matches the common set.
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::id,
        "fleet.plugins.space.TemplateEntity/id",
        RTSchemaConstructor(false, false, true, false, false, false, true, false)
    )
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::ideVersion,
        "fleet.plugins.space.TemplateEntity/ideVersion",
        RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::instanceTypeName,
        "fleet.plugins.space.TemplateEntity/instanceTypeName",
        RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::name,
        "fleet.plugins.space.TemplateEntity/name",
        RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::repository,
        "fleet.plugins.space.TemplateEntity/repository",
        RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    RTdeclareAttribute(
        this,
        fleet.plugins.space.TemplateEntity::sshEnabled,
        "fleet.plugins.space.TemplateEntity/sshEnabled",
        RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    // Every attribute is looked up again after declaration and converted with toLong. The `!!`
    // throws NullPointerException if a declare above did not register it, so this must stay after
    // the declares.
    return TemplateEntityGeneratedSchema(
        accountAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::account)!!.toLong(),
        branchAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::branch)!!.toLong(),
        idAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::id)!!.toLong(),
        ideVersionAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::ideVersion)!!.toLong(),
        instanceTypeNameAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::instanceTypeName)!!.toLong(),
        nameAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::name)!!.toLong(),
        repositoryAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::repository)!!.toLong(),
        sshEnabledAttr = RTfindAttribute(this, fleet.plugins.space.TemplateEntity::sshEnabled)!!.toLong()
    )
  }
}
