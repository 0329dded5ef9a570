// Stand-in for the remote-workspace client library: a workspace configuration and the host that
// a workspace manager asks to refresh its session or tells of a failed sign-in.
package circlet.platform.workspaces

import circlet.platform.api.oauth.TokenInfo
import circlet.server.StandInServer

class WorkspaceConfiguration(val server: String)

open class WorkspaceManagerHost {
  open suspend fun authFailed(status: String?, message: String?) {}

  /** Asks the server for new tokens with the refresh token; throws when it refuses. */
  open suspend fun refreshToken(token: TokenInfo, wsConfig: WorkspaceConfiguration): TokenInfo {
    val server = StandInServer.connect(wsConfig.server)
    val issued = token.refreshToken?.let { server.refresh(it) } ?: error("Refresh token is not valid")
    return TokenInfo(issued.accessToken, issued.refreshToken)
  }
}
