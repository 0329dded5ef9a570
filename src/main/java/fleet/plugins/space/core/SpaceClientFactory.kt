/*
 * Provides small helpers for one server: a factory for its WorkspaceManager, conversion of an
 * OAuth token into the client library's TokenInfo, and a workspace page address.
 */
package fleet.plugins.space.core

import circlet.platform.api.oauth.TokenInfo
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.platform.workspaces.WorkspaceManagerHost
import circlet.workspaces.WorkspaceManager
import fleet.common.oauth.OAuthToken
import io.ktor.client.HttpClient
import libraries.coroutines.extra.Lifetime
import runtime.persistence.Persistence

object SpaceClientFactory {
  fun createSpaceWorkspaceManager(
    client: HttpClient,
    serverUrl: String,
    parent: Lifetime,
    persistence: Persistence,
    workspaceManagerHost: WorkspaceManagerHost,
  ): WorkspaceManager = WorkspaceManager(client, WorkspaceConfiguration(serverUrl), parent, persistence, workspaceManagerHost)
}

fun OAuthToken.toSpaceToken(): TokenInfo = TokenInfo(accessToken, refreshToken)

/**
 * Trailing slashes on the server are trimmed first, so "srv/" and "srv" with id 7 both give
 * "srv/workspaces/7".
 */
fun workspaceUrl(spaceServerUrl: String, workspaceId: String): String = "${spaceServerUrl.trimEnd('/')}/workspaces/$workspaceId"
