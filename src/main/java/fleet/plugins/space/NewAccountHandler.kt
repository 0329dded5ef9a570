/*
 * Makes a newly added account the service's current one, then starts its workspace and template
 * watchers.
 */
package fleet.plugins.space

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class NewAccountHandler(private val service: SpaceWorkspaceService) : suspend (CoroutineScope, SpaceAccount) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, newAccount: SpaceAccount) {
    logger.info { "New CodeCanvas account ${newAccount.serverUrl}, ${newAccount.displayName}" }

    service.account = newAccount
    // Both watchers run in the plugin scope rather than the given scope, and invoke returns
    // without awaiting either.
    service.pluginScope.async {
      service.watchWorkspaces(newAccount)
    }
    service.pluginScope.async {
      service.watchTemplates(newAccount)
    }
  }
}
