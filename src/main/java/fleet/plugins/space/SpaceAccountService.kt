/*
 * Manages one Space account: it signs in either with a given token or through an interactive OAuth
 * flow, builds a workspace manager for the server, and records the result as a SpaceAccount
 * entity. Both login paths end in signInWithToken. That method reads KeychainApi and HttpClientApi
 * from the coroutine context and ties the manager to a LifetimeSource. If an account already
 * exists, that account is kept, and the newly built manager is signed out and its lifetime ended.
 * Logout signs out, clears stored auth and the keychain entry, then deletes the entity.
 */
package fleet.plugins.space

import circlet.platform.api.oauth.TokenInfo

import com.jetbrains.rhizomedb.singletonOrNull

import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.common.oauth.OAuthResult
import fleet.common.oauth.OAuthToken
import fleet.dock.api.KeychainApi
import fleet.frontend.auth.signIntoSpace
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.showDialog
import fleet.kernel.change
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.onDispose
import fleet.net.HttpClientApi
import fleet.plugins.space.core.SingleAccountPersistence
import fleet.plugins.space.core.SpaceClientFactory
import fleet.plugins.space.core.toSpaceToken
import fleet.plugins.space.view.AddAccountDialog
import fleet.util.enumSetOf

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import libraries.coroutines.extra.LifetimeSource
import libraries.klogging.KLoggers

import noria.windowManagement.api.WindowManager

import runtime.persistence.InMemoryPersistence
import runtime.ui

class SpaceAccountService(private val pluginScope: PluginScope) {
  /**
   * Auth state is keyed by server URL and held only in memory, so it lasts only as long as this
   * service instance.
   */
  private val authPersistence: SingleAccountPersistence = createSingleAccountPersistence()

  companion object {
    private val logger by lazy { KLoggers.logger(Companion::class) }
  }

  /**
   * Returns without producing an account. It only shows a modal dialog in the last focused window,
   * and that dialog closes on cancel.
   */
  suspend fun login() {
    change {
      val dialog = new(AddAccountDialog::class) {
        focusPolicy = DialogFocusPolicy.MODAL
        closeOn = enumSetOf(CloseOn.CANCEL)
      }
      showDialog(lastFocusedWindow(), dialog)
    }
  }

  suspend fun login(server: String, token: OAuthToken): SpaceAccount {
    return signInWithToken(server, token.toSpaceToken())
  }

  suspend fun loginInteractive(windowManager: WindowManager, server: String, windowId: Long): SpaceAccount {
    val result = signIntoSpace(server,
                               emptyList(),
                               windowManager,
                               windowId)
    val tokenInfo = when (result) {
      is OAuthResult.Success -> {
        result.token.toSpaceToken()
      }
      is OAuthResult.Error -> {
        // An OAuth error becomes an IllegalStateException carrying the error description, so no
        // workspace manager or account is created.
        throw IllegalStateException(result.error.description.toString())
      }
    }
    return signInWithToken(server, tokenInfo)
  }

  private suspend fun signInWithToken(server: String, token: TokenInfo): SpaceAccount {
    val lifetimeSource = LifetimeSource()

    // Throws IllegalArgumentException if the caller's coroutine context lacks KeychainApi. The
    // HTTP client lookup below behaves the same way.
    val keychainApi = coroutineContext[KeychainApi] ?: throw IllegalArgumentException("must have KeychainApi in coroutine context")
    val spaceFleetWorkspaceManagerHost = SpaceFleetWorkspaceManagerHost(server, pluginScope, keychainApi, lifetimeSource)

    val httpClient = coroutineContext[HttpClientApi]?.httpClient() ?: throw IllegalArgumentException(
      "must have an HttpClientApi in coroutine context")
    // Reuses the persistence already stored for this server, or creates one, so repeated sign-ins
    // to one server share auth state.
    val workspaceManager = SpaceClientFactory.createSpaceWorkspaceManager(client = httpClient,
                                                                          serverUrl = server,
                                                                          parent = spaceFleetWorkspaceManagerHost.lifetimeSource,
                                                                          persistence = authPersistence.get(server)
                                                                                        ?: authPersistence.new(server),
                                                                          workspaceManagerHost = spaceFleetWorkspaceManagerHost)
    // A refused token or failed profile lookup ends the lifetime, so the manager and its host don't
    // stay alive.
    val profileId = try {
      // Token sign-in runs on the ui dispatcher. The profile id is read only after it succeeds.
      withContext(ui) {
        workspaceManager.signInWithToken(token)
      }
      workspaceManager.profileId()
    } catch (e: Throwable) {
      lifetimeSource.terminate()
      throw e
    }
    logger.info { "sign in to $server as profile=$profileId" }
    return change {
      // When an account entity already exists, it is returned unchanged. The new manager is signed
      // out and its lifetime terminated in a saga, so it does not stay alive beside the existing
      // one.
      getAccountOrNull()?.also { account ->
        logger.info { "existed account(eid=${account.eid}, profileId=$profileId) will be used" }
        pluginScope.saga {
          withContext(ui) {
            workspaceManager.signOut(false, true)
          }
          lifetimeSource.terminate()
        }
      } ?: new(SpaceAccount::class) {
        this.profileId = profileId
        serverUrl = workspaceManager.wsConfig.server
        this.workspaceManager = workspaceManager
        displayName = workspaceManager.fullName()
        // A fresh account starts with nothing loaded. Both flags are false until workspaces and
        // templates are fetched.
        workspacesLoaded = false
        templatesLoaded = false
      }.also { account ->
        onDispose(account, pluginScope) {
          pluginScope.launch {
            logger.info { "sign out of space workspace manager($server) because the space account has been disposed" }
            withContext(ui) {
              workspaceManager.signOut(false, true)
            }
            lifetimeSource.terminate()
          }
        }
      }
    }
  }

  suspend fun logout(account: SpaceAccount) {
    withContext(ui) {
      // Signs out with a single argument, unlike the two-argument sign-outs used on dispose and on
      // duplicate sign-in.
      account.workspaceManager.signOut(false)
    }
    authPersistence.remove(account.serverUrl)
    // Skipped when no KeychainApi is in the context. Otherwise it overwrites this server's
    // keychain entry with an empty string.
    currentCoroutineContext()[KeychainApi]?.run {
      setPassword(keychainKey(account.serverUrl), "")
    }
    change {
      delete(account)
    }
  }

  fun getAccountOrNull(): SpaceAccount? {
    // Returns null when no SpaceAccount entity exists, which lets signInWithToken create one.
    return singletonOrNull(SpaceAccount::class)
  }

  private fun createSingleAccountPersistence(): SingleAccountPersistence {
    return SingleAccountPersistence(InMemoryPersistence())
  }
}
