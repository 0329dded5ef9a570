package fleet.plugins.space.view

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.CloseOn

class AddAccountDialogGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: AddAccountDialogGeneratedSchema) : BaseEntity(eid, AddAccountDialog::class, initialized), AddAccountDialog {
  @Suppress("UNCHECKED_CAST")
  override var closeOn: Set<CloseOn>
    get() = this.RTget(entitySchema.closeOnAttr) as Set<CloseOn>
    set(value) = this.RTset(entitySchema.closeOnAttr, value)
  override var defaultAction: Any?
    get() = this.RTget(entitySchema.defaultActionAttr)
    set(value) = this.RTset(entitySchema.defaultActionAttr, value)
  override var focusCounter: Int?
    get() = this.RTget(entitySchema.focusCounterAttr) as Int?
    set(value) = this.RTset(entitySchema.focusCounterAttr, value)
  override var focusPolicy: DialogFocusPolicy
    get() = this.RTget(entitySchema.focusPolicyAttr) as DialogFocusPolicy
    set(value) = this.RTset(entitySchema.focusPolicyAttr, value)
  override var parent: Entity?
    get() = this.RTget(entitySchema.parentAttr) as Entity?
    set(value) = this.RTset(entitySchema.parentAttr, value)
  override var useCounter: Int?
    get() = this.RTget(entitySchema.useCounterAttr) as Int?
    set(value) = this.RTset(entitySchema.useCounterAttr, value)
}
