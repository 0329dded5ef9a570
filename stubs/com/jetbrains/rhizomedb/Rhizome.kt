// Stand-in for the host's entity database (rhizomedb): in-memory entities, built through each
// entity's generated registrar, with cascade deletes, dispose hooks and a version to follow.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.Attribute
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.MutableStateFlow

interface Entity {
  val eid: Int
}

interface LegacyEntity : Entity

interface RetractableEntity : Entity

annotation class Indexed

annotation class Unique

annotation class CascadeDeleteBy

abstract class ChangeScope {
  abstract fun <T : Entity> new(c: KClass<T>, init: T.() -> Unit): T

  abstract fun delete(e: Entity)

  @JvmName("deleteReceiver")
  fun Entity.delete() = delete(this)
}

class DbContext<Q>(val impl: Q) {
  companion object {
    @Volatile
    var threadBound: DbContext<Db> = DbContext(Db())
  }
}

/** The entity store: live entities, attributes by ident and by property, and a change version. */
class Db : ChangeScope() {
  val version = MutableStateFlow(0L)
  internal val attributes = HashMap<String, Attribute>()
  internal val attributeByProperty = HashMap<KProperty<*>, Attribute>()
  private val factories = HashMap<KClass<*>, EntityFactory>()
  private val live = LinkedHashMap<Int, Entity>()
  private val disposers = HashMap<Int, MutableList<() -> Unit>>()
  private var nextEid = 1

  fun <T> change(f: ChangeScope.() -> T): T = synchronized(this) {
    try {
      f()
    } finally {
      version.value++
    }
  }

  fun entities(): List<Entity> = synchronized(this) { live.values.toList() }

  fun <E : Any> entities(c: KClass<E>): List<E> = entities().filterIsInstance(c.java)

  override fun <T : Entity> new(c: KClass<T>, init: T.() -> Unit): T = change {
    val factory = factories.getOrPut(c) {
      val registrar = Class.forName(c.java.name + "GeneratedRegistrar").kotlin.objectInstance as SchemaRegistrar
      with(registrar) { SchemaBuilder(this@Db).registerSchema() }
    }
    @Suppress("UNCHECKED_CAST")
    add { eid -> factory.create(eid, true) as T }.also { it.init() }
  }

  /** Adds an entity the host builds itself; it is visible to lookups from here on. */
  fun <T : Entity> add(create: (Int) -> T): T = change { create(nextEid++).also { live[it.eid] = it } }

  override fun delete(e: Entity) {
    change {
      if (live.remove(e.eid) != null) {
        disposers.remove(e.eid)?.forEach { it() }
        live.values.filter { other ->
          other is BaseEntity && other.values.any { (attr, value) -> value === e && attributeById(attr)?.cascadeDelete == true }
        }.forEach { delete(it) }
      }
    }
  }

  internal fun onDispose(e: Entity, body: () -> Unit) {
    synchronized(this) { disposers.getOrPut(e.eid) { mutableListOf() }.add(body) }
  }

  internal fun attributeById(id: Long) = attributes.values.firstOrNull { it.id.toLong() == id }

  fun lookup(p: KProperty<*>, v: Any?): List<Entity> {
    val attr = synchronized(this) { attributeByProperty[p] } ?: return emptyList()
    return entities().filter { it is BaseEntity && it.values[attr.id.toLong()] == v }
  }
}

internal val db: Db get() = DbContext.threadBound.impl

fun <E : Entity, V> lookup(p: KProperty1<E, V>, v: V): List<E> {
  @Suppress("UNCHECKED_CAST")
  return db.lookup(p, v) as List<E>
}

fun <E : Entity, V> lookupOne(p: KProperty1<E, V>, v: V): E? = lookup(p, v).firstOrNull()

inline fun <reified E : Entity, V> ChangeScope.getOrCreate(p: KProperty1<E, V>, v: V, noinline init: E.() -> Unit): E =
  lookupOne(p, v) ?: new(E::class, init)

fun <E : Entity> singletonOrNull(c: KClass<E>): E? = db.entities(c).singleOrNull()

inline fun <reified E : Entity> singletonOrNull(): E? = singletonOrNull(E::class)
