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

/* GENERATED CODE, DO NOT EDIT BY HAND! */
public object SpaceConnectionStatusGeneratedRegistrar: SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, SpaceConnectionStatus::class)
    RTfindAttribute(this, SpaceConnectionStatus::spaceId)?.let { 
      RTaddPropertyToAttribute(this, it, SpaceConnectionStatus::spaceId)
    }
    RTfindAttribute(this, SpaceConnectionStatus::attempts)?.let { 
      RTaddPropertyToAttribute(this, it, SpaceConnectionStatus::attempts)
    }
    RTdeclareAttribute(this, SpaceConnectionStatus::attempts, "fleet.plugins.space.SpaceConnectionStatus/attempts", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, SpaceConnectionStatus::spaceId, "fleet.plugins.space.SpaceConnectionStatus/spaceId", RTSchemaConstructor(false, false, false, true, false, false, true, false))
    return SpaceConnectionStatusGeneratedSchema(
      attemptsAttr = RTfindAttribute(this, SpaceConnectionStatus::attempts)!!.toLong(),
      spaceIdAttr = RTfindAttribute(this, SpaceConnectionStatus::spaceId)!!.toLong(),
      
    )
  }
}
