/*
 * Registers the plugin's workers and handlers: an override of the copy-workspace-link action that
 * reads sharing state from a SpaceSharedStatus entity, a worker that copies each account's refresh
 * token into the keychain, another that turns keychain tokens back into logged-in accounts, a ship
 * command that reactivates a workspace, and a URI handler that opens or focuses a remote
 * workspace. The key built by keychainKey and the service string filtered in
 * initSpaceAccountWorker must stay identical, because tokens stored by one worker are read back by
 * the other. Sharing state is written into the database by the share worker and read by
 * isWorkspaceSharedInSpace.
 */
package fleet.plugins.space

import circlet.platform.client.resolveOrNull
import circlet.rd.api.impl.rdWorkspaceService
import com.jetbrains.rhizomedb.lookupOne
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.common.oauth.OAuthResult
import fleet.common.oauth.OAuthServer
import fleet.common.oauth.issueAccessToken
import fleet.common.ship.ShipCommandHandler
import fleet.common.ship.shipCommandHandler
import fleet.dock.api.KeychainApi
import fleet.dock.api.KeychainKey
import fleet.dock.api.ShipScope
import fleet.dock.connectors.ConnectToRemoteWorkspace
import fleet.dock.connectors.SupervisorShipArgs
import fleet.dock.connectors.awaitFrontend
import fleet.dock.connectors.focus
import fleet.dock.connectors.getDefaultShipDescriptor
import fleet.dock.connectors.launchSupervisedShip
import fleet.frontend.FrontendEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.replaceAction
import fleet.frontend.ui.workspaces.CollaborationActionId
import fleet.git.frontend.RepositoryEntity
import fleet.git.frontend.getRepository
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.saga
import fleet.kernel.waitForNotNull
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.getApi
import fleet.kernel.plugins.worker
import fleet.net.HttpClientApi
import fleet.supervisor.api.UriHandler
import fleet.supervisor.api.uriHandler
import fleet.util.UID
import fleet.util.async.catching
import fleet.util.openmap.SerializedValue
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer
import noria.model.Action
import noria.model.ActionContext
import noria.model.DerivedDataKey
import noria.model.FocusDataKey
import noria.model.allTriggers
import noria.model.performAction
import runtime.ui

internal val initializer = SpaceUiDispatcherInitializer()

/**
 * Derives the repository of the focused editor's document, keeping the editor's focus layer and a
 * weight one less than the editor's; for example, an editor weight of 5 gives the repository
 * weight 4.
 */
internal val RepositoryEntityByEditorKey: DerivedDataKey<RepositoryEntity> = object : DerivedDataKey<RepositoryEntity> {
  override fun getAllWeighted(
    map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>
  ): List<ActionContext.Data<RepositoryEntity>> {
    val editorEntityData = FleetDataKeys.editorEntity.getWeighted(map)
    // Yields an empty list when there is no editor, no document, or the document has no
    // repository.
    return editorEntityData?.value?.document?.let { document ->
      getRepository(document)?.let { repositoryEntity ->
        listOf(
          ActionContext.Data(
            repositoryEntity,
            editorEntityData.focusLayerIndex,
            editorEntityData.weight - 1
          )
        )
      }
    }.orEmpty()
  }
}

internal fun ContributionScope.registerShareWorkspaceAction(pluginScope: PluginScope) {
  worker("[CodeCanvas plugin] register share action") {
    // Does nothing unless this is a remote workspace launched with both spaceId and spaceInstance
    // extras.
    val (spaceId, spaceInstance) = getSpaceInfo() ?: return@worker

    // Suspends until an account whose serverUrl equals spaceInstance exists in the database.
    val spaceAccount = waitForNotNull { lookupOne(SpaceAccount::serverUrl, spaceInstance) }

    // The workspace lookup runs on the ui dispatcher; a missing or unresolved workspace leaves
    // workspaceInfo null, which is recorded as not shared.
    val workspaceInfo = withContext(ui) {
      rdWorkspaceService(spaceAccount.api()).getById(spaceId)?.resolveOrNull()
    }

    // Until this entity exists, isWorkspaceSharedInSpace reports false for this spaceId.
    change {
      new(SpaceSharedStatus::class) {
        this.spaceId = spaceId
        this.account = spaceAccount
        shared = workspaceInfo?.shared ?: false
      }
    }

    // Every action whose triggers include the copy-workspace-link id is replaced; the new perform
    // keeps the original presenter's presentation but renames it by the current sharing state,
    // listing the other names as alternatives.
    pluginScope.replaceAction({ action ->
      action.allTriggers().contains(CollaborationActionId.CopyWorkspaceLink.id)
    }) { originalAction ->
      originalAction.copy(
        perform = { context ->
          val presentation = originalAction.presenter.present(context)
          Action.InternalPerform.youDecide(
            (presentation.presentation ?: originalAction.defaultPresentation)
              .copy(
                if (isWorkspaceSharedInSpace(spaceId)
                ) "Copy Invitation Link"
                else "Share Workspace",
                listOf("Start Collaboration Session", "Copy Invitation Link", "Share Workspace"),
              )
          ) {
            // When the workspace is not yet shared, sharing is turned on through a saga before the
            // original action is performed in the same block.
            if (!isWorkspaceSharedInSpace(spaceId)) {
              pluginScope.saga {
                getApi(SpaceAPI).workspaceService.changeSharingOption(spaceId, true)
              }
            }
            context.performAction(originalAction)
          }
        }
      )
    }
  }
}

/**
 * Returns null unless the singleton frontend's ship params are ConnectToRemoteWorkspace with both
 * extras present.
 */
private fun getSpaceInfo(): Pair<String, String>? {
  val params = singletonOrNull(FrontendEntity::class)?.shipParams
  return  if (params is ConnectToRemoteWorkspace && params.extra.containsKey("spaceId") && params.extra.containsKey("spaceInstance")) {
    Pair(params.extra["spaceId"]!!, params.extra["spaceInstance"]!!)
  }
  else null
}

/**
 * False both when no status entity exists for spaceId and when the entity records it as not
 * shared.
 */
internal fun isWorkspaceSharedInSpace(spaceId: String): Boolean =
  lookupOne(SpaceSharedStatus::spaceId, spaceId)?.shared ?: false

internal fun ContributionScope.storeSpaceTokensToApplicationStateWorker() {
  worker("[CodeCanvas plugin] store space tokens to the application state") {
    // For each account, a refresh token is stored only when the cached keychain state has no entry
    // for its server URL, so existing entries are never overwritten; a token without a refresh
    // token stores nothing.
    launchOnEachEntity<SpaceAccount> { account ->
      val keychain = requireNotNull(currentCoroutineContext()[KeychainApi]) { "no keychain api on the context" }

      if (!keychain.cacheState.value.containsKey(keychainKey(account.serverUrl))) {
        val token = account.workspaceManager.currentWorkspace.client.tokenSource.token()

        token.refreshToken?.let { refreshToken ->
          keychain.setPassword(keychainKey(account.serverUrl), refreshToken)
        }
      }
    }
  }
}

internal fun ContributionScope.reactivateShipCommandHandler() {
  shipCommandHandler(
    "reactivateCodeCanvasWorkspace",
    object : ShipCommandHandler {
      override suspend fun perform(params: Map<String, Any>): Any? {
        // Returns null when either parameter is missing or is not a String. `workspaceId` is only
        // checked for presence.
        val workspaceId = params["workspaceId"] as? String ?: return null
        val spaceId = params["spaceId"] as? String ?: return null
        // Activation is keyed by spaceId alone, and its result becomes the command's return value.
        return getApi(SpaceAPI).workspaceService.activateWorkspace(spaceId)
      }
    }
  )
}

/**
 * The server URL becomes the key's account, which initSpaceAccountWorker passes to OAuthServer and
 * to login.
 */
fun keychainKey(server: String): KeychainKey =
  KeychainKey("Fleet CodeCanvas Token", server)

@OptIn(ExperimentalCoroutinesApi::class)
internal fun ContributionScope.initSpaceAccountWorker() {
  // Random per call and used only to tag debug log lines.
  val workerId = UID.random()
  this.worker("[space plugin] init space accounts") {
    // A missing HTTP client fails the worker, while a missing keychain makes it finish without
    // doing anything.
    val httpClient = coroutineContext[HttpClientApi]?.httpClient()
                     ?: error("must have an HttpClientApi in coroutine context")
    coroutineContext[KeychainApi]?.let { keychain ->
      keychain.cacheState
        .flatMapConcat {
          it.entries
            .filter { entry -> entry.key.service == "Fleet CodeCanvas Token" }
            .asFlow()
        }
        .distinctUntilChanged()
        .collect { (key, token) ->
          logger.debug { "CodeCanvas account worker $workerId collect ${key.account}" }
          // Exceptions from the token exchange are caught, so one failing account does not stop
          // collection of the others.
          val result = catching {
            issueAccessToken(httpClient, OAuthServer.CodeCanvas(key.account), token)
          }
          // Success logs the account in with the new access token; an OAuth error and a thrown
          // exception are only logged.
          when (val accessTokenRq = result.getOrNull()) {
            is OAuthResult.Success -> getApi(SpaceAPI).accountService.login(key.account, accessTokenRq.token)
            is OAuthResult.Error -> {
              logger.error { "can't get access token for ${key.account}: ${accessTokenRq.error.description}" }
            }
            null -> {
              logger.error(result.exceptionOrNull()) { "can't get access token for ${key.account}" }
            }
          }
        }
    }
  }
}


internal fun ContributionScope.spaceUriHandler() {
  uriHandler(object : UriHandler {
    override suspend fun handle(uri: String, params: Map<String, String>) {
      // workspaceId must parse as a UID; every required parameter throws with the full params map
      // when missing.
      val workspaceId = params["workspaceId"].let { workspaceId ->
        workspaceId?.let(UID.Companion::fromString)
          ?: error("Required parameter `workspaceId` is missing: $params")
      }

      // spaceInstance takes precedence over instanceUrl, and spaceId over devEnvId, so either
      // naming of the parameters is accepted.
      val instanceUrl = params["spaceInstance"] ?: params["instanceUrl"]
      ?: error("Required parameter `instanceUrl` is missing: $params")

      val devEnvId = params["spaceId"] ?: params["devEnvId"]
      ?: error("Required parameter `devEnvId` is missing: $params")

      val authCode = params["authCode"] ?: error("Required parameter `authCode` is missing: $params")

      // Requires a ShipScope in the coroutine context.
      val shipScope = currentCoroutineContext()[ShipScope]!!
      // If a frontend for this workspace is already open it is focused and no new ship is
      // launched.
      val checkAlreadyOpen = awaitFrontend(shipScope, workspaceId)
      if (checkAlreadyOpen != null) {
        focus(checkAlreadyOpen)
        return
      }
      val authorization = CodeCanvasAuthorization.AuthCode(instanceUrl, authCode)
      val descriptor = getDefaultShipDescriptor(currentCoroutineContext())
      val connectParams = SupervisorShipArgs.Params(
        SerializedValue.fromDeserializedValue(
          SpaceWorkspaceParams(
            devEnvId,
            workspaceId.id
          ),
          SpaceWorkspaceParams.serializer()
        )
      )
      // The first await yields the ship handle, and the second suspends until that handle
      // completes, so handle returns only after the launched ship finishes.
      val handle = shipScope.launchSupervisedShip(
        "fleet.codecanvas",
        spaceSupervisorKey.key,
        descriptor,
        SerializedValue.fromDeserializedValue(instanceUrl, String.serializer()),
        SerializedValue.fromDeserializedValue(SpaceHostParams(authorization),
                                              SpaceHostParams.serializer()),
        connectParams
      ).await()
      handle.await()
    }

  })
}
