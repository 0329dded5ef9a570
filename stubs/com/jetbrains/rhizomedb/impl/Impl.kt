// Stand-in for the runtime half of the host's entity database (rhizomedb): the calls that the
// generated registrars, schemas and entity classes make.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties

abstract class BaseEntity(override val eid: Int, val entityClass: KClass<out Entity>, initialized: Boolean) : Entity {
  internal val values = ConcurrentHashMap<Long, Any>()

  override fun toString() = "${entityClass.simpleName}#$eid"
}

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

class SchemaBuilder(internal val db: Db)

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

/** Flags by position: 2 reference, 3 indexed, 4 unique, 6 cascade delete by, 7 required. */
class AttributeSchema(val flags: List<Boolean>)

class Attribute(val id: Int, val ident: String, val schema: AttributeSchema) {
  val cascadeDelete get() = schema.flags[5]
}

fun RTSchemaConstructor(b1: Boolean, b2: Boolean, b3: Boolean, b4: Boolean, b5: Boolean, b6: Boolean, b7: Boolean, b8: Boolean) =
  AttributeSchema(listOf(b1, b2, b3, b4, b5, b6, b7, b8))

fun RTget(entity: Entity, attr: Long): Any? = (entity as BaseEntity).values[attr]

@JvmName("RTgetReceiver")
fun Entity.RTget(attr: Long): Any? = RTget(this, attr)

fun RTset(entity: Entity, attr: Long, value: Any?) {
  val values = (entity as BaseEntity).values
  if (value == null) values.remove(attr) else values[attr] = value
}

@JvmName("RTsetReceiver")
fun Entity.RTset(attr: Long, value: Any?) = RTset(this, attr, value)

/** A supertype without a registrar of its own (a host entity) gets an attribute per property. */
fun RTsuperclass(builder: SchemaBuilder, c: KClass<*>) {
  if (runCatching { Class.forName(c.java.name + "GeneratedRegistrar") }.isSuccess) return
  c.declaredMemberProperties.filterIsInstance<KMutableProperty1<*, *>>().forEach {
    RTdeclareAttribute(builder, it, "${c.qualifiedName}/${it.name}", RTSchemaConstructor(false, false, false, false, false, false, false, false))
  }
}

@JvmName("RTsuperclassReceiver")
fun SchemaBuilder.RTsuperclass(c: KClass<*>) = RTsuperclass(this, c)

fun RTfindAttribute(builder: SchemaBuilder, p: KProperty<*>): Int? = synchronized(builder.db) { builder.db.attributeByProperty[p]?.id }

@JvmName("RTfindAttributeReceiver")
fun SchemaBuilder.RTfindAttribute(p: KProperty<*>): Int? = RTfindAttribute(this, p)

fun RTaddPropertyToAttribute(builder: SchemaBuilder, attr: Int, p: KProperty<*>) {
  synchronized(builder.db) {
    builder.db.attributeByProperty[p] = builder.db.attributes.values.first { it.id == attr }
  }
}

@JvmName("RTaddPropertyToAttributeReceiver")
fun SchemaBuilder.RTaddPropertyToAttribute(attr: Int, p: KProperty<*>) = RTaddPropertyToAttribute(this, attr, p)

fun RTdeclareAttribute(builder: SchemaBuilder, p: KProperty<*>, ident: String, schema: AttributeSchema) {
  synchronized(builder.db) {
    val attributes = builder.db.attributes
    val attr = attributes.getOrPut(ident) { Attribute(attributes.size + 1, ident, schema) }
    builder.db.attributeByProperty[p] = attr
  }
}

@JvmName("RTdeclareAttributeReceiver")
fun SchemaBuilder.RTdeclareAttribute(p: KProperty<*>, ident: String, schema: AttributeSchema) = RTdeclareAttribute(this, p, ident, schema)

fun lookupImpl(db: Db, p: KProperty1<*, *>, v: Any?, c: KClass<*>): Iterable<Entity> = db.lookup(p, v).filter { c.isInstance(it) }
