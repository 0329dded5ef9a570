// Stand-in for the host's frontend actions: registering and replacing actions, and what an action
// context gives.
package fleet.frontend.actions

import fleet.frontend.editor.EditorEntity
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionBuilder
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.DataKey
import noria.model.FocusDataKey
import noria.model.Presentation
import noria.model.SagaRun
import noria.windowManagement.api.WindowManager

object FleetDataKeys {
  val editorEntity = FocusDataKey<EditorEntity, Unit>("editorEntity")
  val window = FocusDataKey<WindowEntity, Unit>("window")
}

fun InternalAction(id: ActionId, name: String, dataKeys: Set<DataKey<*>>, run: SagaRun): Action =
  Action(id, name, dataKeys) { ctx ->
    Action.InternalPerform.youDecide(Presentation(name)) { ctx.host.sagas += ctx.host.scope.launch { run.body(ctx) } }
  }

fun ContributionScope.actions(vararg a: Action) {
  a.forEach { host.actions[it.id] = it }
}

fun ActionBuilder.allowSupervisor() {}

val ActionContext.editorEntity: EditorEntity? get() = FleetDataKeys.editorEntity.getWeighted(data)?.value

val ActionContext.windowManager: WindowManager get() = WindowManager(host)

fun PluginScope.replaceAction(predicate: (Action) -> Boolean, replace: (Action) -> Action) {
  host.actions.replaceAll { _, action -> if (predicate(action)) replace(action) else action }
}

fun ContributionScope.actionIds(vararg ids: ActionId) {
  host.actionIds += ids
}
