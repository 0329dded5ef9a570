package fleet.plugins.space

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to WorkspaceEntity.open used while registering the workspace schema
internal object WorkspaceEntityOpenRef8 : MutablePropertyReference1Impl(
    WorkspaceEntity::class.java, "open", "getOpen()Lkotlin/jvm/functions/Function2;", 0
) {
    /**
     * Throws ClassCastException when given anything but a WorkspaceEntity.
     */
    override fun get(receiver: Any?): Any? = (receiver as WorkspaceEntity).open

    /**
     * The cast checks only the erased function type; wrong parameter types fail when open runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkspaceEntity).open = value as suspend (Long) -> Unit
    }
}
