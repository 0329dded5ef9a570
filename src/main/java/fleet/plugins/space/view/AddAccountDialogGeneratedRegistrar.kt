/*
 * Builds the database schema entry for AddAccountDialog. It first declares the dialog's supertypes
 * one by one. It then attaches six of the dialog's properties to attributes looked up on
 * DialogEntity and LayoutEntity. Finally it packs those six attributes, as Long values, into an
 * AddAccountDialogGeneratedSchema, which is returned as the entity factory. Every step runs in
 * source order on the same SchemaBuilder receiver.
 */
package fleet.plugins.space.view

object AddAccountDialogGeneratedRegistrar : com.jetbrains.rhizomedb.impl.SchemaRegistrar {
  /**
   * Each run block scopes its own local attr, so the six lookup steps can reuse the name without
   * clashing.
   */
  override fun com.jetbrains.rhizomedb.impl.SchemaBuilder.registerSchema(): com.jetbrains.rhizomedb.impl.EntityFactory {
    run {
      // All supertypes are registered before any attribute lookup below; LegacyEntity is passed
      // here and again further down.
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, com.jetbrains.rhizomedb.LegacyEntity::class)
    }
    run {
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, fleet.frontend.layout.ActionOwnerEntity::class)
    }
    run {
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, com.jetbrains.rhizomedb.RetractableEntity::class)
    }
    run {
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, com.jetbrains.rhizomedb.LegacyEntity::class)
    }
    run {
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, fleet.frontend.layout.LayoutEntity::class)
    }
    run {
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, fleet.frontend.layout.DialogEntity::class)
    }
    run {
      com.jetbrains.rhizomedb.impl.RTsuperclass(this, fleet.plugins.space.view.AddAccountDialog::class)
    }
    // Bind AddAccountDialog's properties to the attributes already declared by its supertypes.
    run {
      // A null lookup skips the binding without an error here, unlike the return step, which
      // requires the same attribute to exist.
      val attr = com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.DialogEntity::closeOn)
      if (attr != null) {
        com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, attr, fleet.plugins.space.view.AddAccountDialog::closeOn)
      }
    }
    run {
      val attr = com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.DialogEntity::defaultAction)
      if (attr != null) {
        com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, attr, fleet.plugins.space.view.AddAccountDialog::defaultAction)
      }
    }
    run {
      val attr = com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::focusCounter)
      if (attr != null) {
        com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, attr, fleet.plugins.space.view.AddAccountDialog::focusCounter)
      }
    }
    run {
      val attr = com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.DialogEntity::focusPolicy)
      if (attr != null) {
        com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, attr, fleet.plugins.space.view.AddAccountDialog::focusPolicy)
      }
    }
    run {
      val attr = com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::parent)
      if (attr != null) {
        com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, attr, fleet.plugins.space.view.AddAccountDialog::parent)
      }
    }
    run {
      val attr = com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::useCounter)
      if (attr != null) {
        com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute(this, attr, fleet.plugins.space.view.AddAccountDialog::useCounter)
      }
    }
    // Each lookup is repeated and forced with !!, so if any of the six attributes is absent this
    // throws NullPointerException instead of building the schema. The arguments are positional and
    // must follow the constructor order focusCounter, parent, useCounter, closeOn, defaultAction,
    // focusPolicy, which differs from the binding order above.
    return AddAccountDialogGeneratedSchema(
        com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::focusCounter)!!.toLong(),
    com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::parent)!!.toLong(),
    com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::useCounter)!!.toLong(),
    com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.DialogEntity::closeOn)!!.toLong(),
    com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.DialogEntity::defaultAction)!!.toLong(),
    com.jetbrains.rhizomedb.impl.RTfindAttribute(this, fleet.frontend.layout.DialogEntity::focusPolicy)!!.toLong()
    )
  }
}
