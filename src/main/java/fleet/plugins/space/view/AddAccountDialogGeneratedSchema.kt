/*
 * Holds the six attribute ids resolved by the registrar and acts as the factory that builds
 * AddAccountDialog entities from them.
 */
package fleet.plugins.space.view

class AddAccountDialogGeneratedSchema(
    val focusCounterAttr: Long,
val parentAttr: Long,
val useCounterAttr: Long,
val closeOnAttr: Long,
val defaultActionAttr: Long,
val focusPolicyAttr: Long) : com.jetbrains.rhizomedb.impl.EntityFactory {
  /**
   * Each created entity receives this schema, and with it these ids.
   */
  override fun create(eid: Int, initialized: Boolean): com.jetbrains.rhizomedb.Entity {
    return fleet.plugins.space.view.AddAccountDialogGeneratedImpl(eid, initialized, this)
  }
}
