// Stand-in for the host's action model (noria): actions, their presentation, data keys and the
// context an action runs in.
package noria.model

import fleet.host.Host
import fleet.frontend.icons.IconKey

data class ActionId(val id: String)

interface DataKey<T>

open class FocusDataKey<A, B>(val name: String) : DataKey<A> {
  @Suppress("UNCHECKED_CAST")
  fun getWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): ActionContext.Data<A>? =
    map[this]?.maxByOrNull { it.weight } as ActionContext.Data<A>?
}

interface DerivedDataKey<T> : DataKey<T> {
  fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): List<ActionContext.Data<T>>
}

object CommonDataKeys {
  val editorModel = FocusDataKey<fleet.frontend.editor.DocumentEntity, Unit>("editorModel")
}

class ActionContext(val host: Host, val data: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any>>>) {
  class Data<T>(val value: T, val focusLayerIndex: Int, val weight: Int)

  /** Whether every data key of the action has a value here. */
  fun provides(keys: Set<DataKey<*>>) = keys.all { key ->
    when (key) {
      is FocusDataKey<*, *> -> data[key].orEmpty().isNotEmpty()
      is DerivedDataKey<*> -> key.getAllWeighted(data).isNotEmpty()
      else -> false
    }
  }
}

data class Presentation(val text: String, val alternativeNames: List<String> = emptyList())

class Presented(val presentation: Presentation?)

fun interface Presenter {
  fun present(ctx: ActionContext): Presented
}

/** perform decides: null when the action can't run here, else what it shows and what it does. */
data class Action(
  val id: ActionId,
  val name: String,
  val dataKeys: Set<DataKey<*>> = emptySet(),
  val defaultPresentation: Presentation = Presentation(name),
  val presenter: Presenter = Presenter { Presented(null) },
  val perform: (ActionContext) -> InternalPerform?,
) {
  class InternalPerform(val presentation: Presentation, val body: () -> Unit) {
    companion object {
      fun youDecide(p: Presentation, body: () -> Unit) = InternalPerform(p, body)
    }
  }
}

fun Action.allTriggers(): Collection<ActionId> = listOf(id)

class SagaRun(val body: suspend (ActionContext) -> Unit)

fun sagaAction(body: suspend (ActionContext) -> Unit) = SagaRun(body)

class Required<T> internal constructor(internal val key: FocusDataKey<T, *>) {
  internal var current: Any? = null

  @Suppress("UNCHECKED_CAST")
  val value: T get() = current as T
}

class ActionBuilder(val id: ActionId, val name: String) {
  internal val required = mutableListOf<Required<*>>()
  internal var callback: () -> Unit = {}

  fun setDefaultIcon(icon: IconKey) {}

  fun <T> required(key: FocusDataKey<T, *>): Required<T> = Required(key).also { required += it }

  fun callback(body: () -> Unit) {
    callback = body
  }
}

fun buildAction(id: ActionId, name: String, b: ActionBuilder.() -> Unit): Action {
  val builder = ActionBuilder(id, name).apply(b)
  return Action(id, name, builder.required.map { it.key }.toSet()) { ctx ->
    Action.InternalPerform.youDecide(Presentation(name)) {
      builder.required.forEach { it.current = it.key.getWeighted(ctx.data)?.value }
      builder.callback()
    }.takeIf { ctx.provides(builder.required.map { it.key }.toSet()) }
  }
}

/** Performs an action: its presentation decides whether and what runs. */
fun ActionContext.performAction(a: Action) {
  if (provides(a.dataKeys)) a.perform(this)?.body?.invoke()
}

fun ActionContext.performAction(id: ActionId) {
  host.actions[id]?.let { performAction(it) } ?: host.event("no action $id")
}

enum class FleetActionIds(val id: ActionId) {
  ConnectToCodeCanvas(ActionId("codecanvas/connect")),
}
