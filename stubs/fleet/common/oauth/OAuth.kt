// Stand-in for the host's OAuth client: the stand-in server answers token requests.
package fleet.common.oauth

import circlet.server.Issued
import circlet.server.StandInServer
import io.ktor.client.HttpClient
import java.util.UUID

class OAuthToken(val accessToken: String, val refreshToken: String?)

class OAuthError(val error: String, val description: String?)

sealed class OAuthResult {
  class Success(val token: OAuthToken) : OAuthResult()
  class Error(val error: OAuthError) : OAuthResult()
}

sealed class OAuthServer(val url: String) {
  class CodeCanvas(instance: String) : OAuthServer(instance)
}

fun Issued.toToken() = OAuthToken(accessToken, refreshToken)

class Verifier(val value: String)

fun generateRandomVerifier() = Verifier(UUID.randomUUID().toString())

private fun server(server: OAuthServer) = StandInServer.connect(server.url)

suspend fun issueAccessToken(client: HttpClient, server: OAuthServer, refreshToken: String): OAuthResult =
  server(server).refresh(refreshToken)?.let { OAuthResult.Success(it.toToken()) }
    ?: OAuthResult.Error(OAuthError("invalid_grant", "Refresh token is not valid"))

/**
 * A real PKCE code exchange posts the code, verifier and redirect URI to the token endpoint; this
 * stub ignores client, verifier and redirectUri.
 */
suspend fun handleCodeFlowRedirect(client: HttpClient, server: OAuthServer, redirectedUrl: String, redirectUri: String, verifier: Verifier): OAuthResult {
  val code = redirectedUrl.substringAfter("code=", "").substringBefore('&')
  return server(server).exchange(code)?.let { OAuthResult.Success(it.toToken()) }
    ?: OAuthResult.Error(OAuthError("invalid_grant", "Authorization code is not valid"))
}
