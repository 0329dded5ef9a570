package fleet.plugins.space

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to WorkspaceEntity.open used while registering the workspace schema
internal object WorkspaceEntityOpenRef55 : MutablePropertyReference1Impl(
    WorkspaceEntity::class.java, "open", "getOpen()Lkotlin/jvm/functions/Function2;", 0
) {
    /**
     * Throws ClassCastException unless the receiver is a WorkspaceEntity.
     */
    override fun get(receiver: Any?): Any? = (receiver as WorkspaceEntity).open

    /**
     * Only the erased function type is checked here; mismatched parameters fail later, on
     * invocation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkspaceEntity).open = value as suspend (Long) -> Unit
    }
}
