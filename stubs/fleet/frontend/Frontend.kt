// Stand-in for the host's frontend: the frontend entity of a window connected to a workspace,
// entity renderers and the role.
package fleet.frontend

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.Entity
import fleet.kernel.plugins.ContributionScope
import kotlin.reflect.KClass

/** A frontend window; shipParams are the parameters its ship was started with. */
class FrontendEntity(override val eid: Int, val shipParams: Any?, val workspaceId: String?) : Entity

fun <E : Entity> ContributionScope.entityRenderer(c: KClass<E>, render: @Composable (E, Modifier) -> Unit) {
  @Suppress("UNCHECKED_CAST")
  val renderAny: @Composable (Entity, Modifier) -> Unit = { e, m -> render(e as E, m) }
  host.renderers[c] = renderAny
}

fun ContributionScope.isSupervisor(): Boolean = host.supervisor
