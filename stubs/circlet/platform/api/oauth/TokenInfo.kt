// Stand-in for the remote-workspace client library: the tokens of a session.
package circlet.platform.api.oauth

data class TokenInfo(val accessToken: String, val refreshToken: String?) {
  companion object {
    val noToken = TokenInfo("", null)
  }
}
