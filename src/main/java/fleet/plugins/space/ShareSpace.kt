/*
 * Marks the workspace named by spaceId as shared, calling the remote workspace API with the
 * service's current account.
 */
package fleet.plugins.space

import circlet.rd.api.impl.rdWorkspaceService
import kotlinx.coroutines.CoroutineScope

internal class ShareSpace(private val service: SpaceWorkspaceService, private val spaceId: String) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val account = service.account
    rdWorkspaceService(account.api()).share(spaceId, true)
  }
}
