package fleet.plugins.space

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to WorkspaceEntity.open used while registering the workspace schema
internal object WorkspaceEntityOpenRef40 : MutablePropertyReference1Impl(
    WorkspaceEntity::class.java, "open", "getOpen()Lkotlin/jvm/functions/Function2;", 0
) {
    /**
     * A receiver that is not a WorkspaceEntity throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as WorkspaceEntity).open

    /**
     * The generic cast is unchecked; a wrong parameter type surfaces only when open runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkspaceEntity).open = value as suspend (Long) -> Unit
    }
}
