/*
 * Connects the workspace manager host to the plugin. When authentication fails or a token refresh
 * throws, it deletes this server's accounts, posts an auth-failed notification and terminates the
 * lifetime source. A successful refresh that returns a refresh token stores it in the keychain.
 */
package fleet.plugins.space

import circlet.platform.api.oauth.TokenInfo
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.platform.workspaces.WorkspaceManagerHost
import com.jetbrains.rhizomedb.lookup
import fleet.dock.api.KeychainApi
import fleet.kernel.plugins.PluginScope
import fleet.util.async.catching
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import libraries.coroutines.extra.LifetimeSource

internal class SpaceFleetWorkspaceManagerHost(
  private val server: String,
  private val pluginScope: PluginScope,
  private val keychainApi: KeychainApi,
  val lifetimeSource: LifetimeSource,
) : WorkspaceManagerHost() {
  companion object {
    private val logger: KLogger = KLoggers.logger(SpaceFleetWorkspaceManagerHost::class)
  }

  override suspend fun authFailed(status: String?, message: String?) {
    if (logger.isInfoEnabled) logger.info("CodeCanvas auth failed: $message")
    // The message is preferred over the status, with a fixed text as the last fallback; cleanup
    // finishes before the base handler runs.
    showNotificationAndRemoveWorkspaceManager(pluginScope, message ?: status ?: "auth failed")
    super.authFailed(status, message)
  }

  override suspend fun refreshToken(token: TokenInfo, wsConfig: WorkspaceConfiguration): TokenInfo {
    // Any failure, including a keychain write failure, is turned into TokenInfo.noToken instead of
    // being thrown. The key comes from wsConfig.server, not from the constructor's server.
    return catching {
      super.refreshToken(token, wsConfig).also { newToken ->
        newToken.refreshToken?.let { refreshToken ->
          keychainApi.setPassword(keychainKey(wsConfig.server), refreshToken)
        }
      }
    }.onFailure { e ->
      if (logger.isInfoEnabled) logger.info(e, "Failed to get refresh token: ${e.message}")
      showNotificationAndRemoveWorkspaceManager(pluginScope, e.message ?: e.toString())
    }.getOrDefault(TokenInfo.noToken)
  }

  // Drops the accounts of this server, shows the auth failure and ends the workspace manager's lifetime.
  private suspend fun showNotificationAndRemoveWorkspaceManager(pluginScope: PluginScope, message: String) {
    pluginScope.changeAsync {
      lookup(SpaceAccount::serverUrl, server).forEach { it.delete() }
      createAuthFailedNotification(pluginScope, message, server)
    }.await()
    // The lifetime is terminated only after the awaited change, so the deletion and notification
    // are finished first.
    lifetimeSource.terminate()
  }
}
