/*
 * Registers the SpaceSharedStatus schema with a SchemaBuilder and returns the factory for its
 * entities. registerSchema first names two superclasses. It then links any attribute the builder
 * already holds for the three properties and declares the three attributes under qualified names.
 * Last, it looks each attribute up again to collect the ids that every created entity shares.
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

object SpaceSharedStatusGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    val builder = this
    builder.RTsuperclass(LegacyEntity::class)
    builder.RTsuperclass(SpaceSharedStatus::class)
                  // RTfindAttribute may return null, and let links the property only when an
                  // attribute was found.
                  builder.RTfindAttribute(SpaceSharedStatus::spaceId)?.let { builder.RTaddPropertyToAttribute(it, SpaceSharedStatus::spaceId) }
      builder.RTfindAttribute(SpaceSharedStatus::account)?.let { builder.RTaddPropertyToAttribute(it, SpaceSharedStatus::account) }
      builder.RTfindAttribute(SpaceSharedStatus::shared)?.let { builder.RTaddPropertyToAttribute(it, SpaceSharedStatus::shared) }
builder.RTdeclareAttribute(
      SpaceSharedStatus::account,
      "fleet.plugins.space.SpaceSharedStatus/account",
      RTSchemaConstructor(false, true, false, false, false, true, true, false)
    )
    builder.RTdeclareAttribute(
      SpaceSharedStatus::shared,
      "fleet.plugins.space.SpaceSharedStatus/shared",
      RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    builder.RTdeclareAttribute(
      SpaceSharedStatus::spaceId,
      "fleet.plugins.space.SpaceSharedStatus/spaceId",
      RTSchemaConstructor(false, false, false, true, false, false, true, false)
    )
    // The !! asserts that each attribute can be found after the declarations above, and a null
    // lookup throws NullPointerException. The arguments must follow the constructor's order:
    // account, shared, spaceId.
    return SpaceSharedStatusGeneratedSchema(
        builder.RTfindAttribute(SpaceSharedStatus::account)!!.toLong(),
        builder.RTfindAttribute(SpaceSharedStatus::shared)!!.toLong(),
        builder.RTfindAttribute(SpaceSharedStatus::spaceId)!!.toLong()
    )
  }
}
