/*
 * get reads the open callback from the receiver, and set casts the value to a suspend (Long) ->
 * Unit before storing it. Any receiver other than a WorkspaceEntity fails the cast.
 */
package fleet.plugins.space

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to WorkspaceEntity.open used while registering the workspace schema
internal object WorkspaceEntityOpenRef : MutablePropertyReference1Impl(
    WorkspaceEntity::class.java, "open", "getOpen()Lkotlin/jvm/functions/Function2;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as WorkspaceEntity).open

    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkspaceEntity).open = value as suspend (Long) -> Unit
    }
}
