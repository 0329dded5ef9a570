// Stand-in for the host's interactive sign-in service: the stand-in server answers in place of
// the browser page where the user would consent.
package fleet.frontend.auth

import circlet.server.StandInServer
import fleet.common.oauth.OAuthError
import fleet.common.oauth.OAuthResult
import fleet.common.oauth.toToken
import noria.windowManagement.api.WindowManager

suspend fun signIntoSpace(server: String, scopes: List<String>, windowManager: WindowManager, windowId: Long): OAuthResult {
  val instance = StandInServer.find(server)
    ?: return OAuthResult.Error(OAuthError("unknown_server", "Unknown CodeCanvas server $server"))
  return OAuthResult.Success(instance.issue().toToken())
}
