/*
 * Supplies the CodeCanvas supervisor: the two serializers decode host and workspace parameters,
 * shipsHost prepares the account and returns a SpaceShipsHost for the instance, and welcomeItems
 * supplies the welcome screen's entries.
 */
package fleet.plugins.space

import fleet.common.oauth.OAuthResult
import fleet.kernel.plugins.getApi
import fleet.net.requireHttpClient
import fleet.plugins.space.view.spaceWelcomeItems
import fleet.supervisor.api.ShipHostSupervisor
import fleet.supervisor.api.ShipsHost
import fleet.supervisor.api.WelcomeItem

/**
 * The CodeCanvas connector: an auth code signs in first, a provided authorization uses the
 * existing account; either way the instance's workspaces open through SpaceShipsHost.
 */
internal class SpaceHostSupervisor : ShipHostSupervisor<SpaceHostParams, SpaceWorkspaceParams> {
  override val key = spaceSupervisorKey
  override val hostParamsSerializer = SpaceHostParams.serializer()
  override val workspaceParamsSerializer = SpaceWorkspaceParams.serializer()

  override suspend fun shipsHost(instance: String, params: SpaceHostParams): ShipsHost<SpaceWorkspaceParams> {
    val authorization = params.authorization
    if (authorization is CodeCanvasAuthorization.AuthCode) {
      // On success the new token is logged in through the account service before the ships host is
      // built. On failure error throws, so no host is returned. A Provided authorization skips
      // this step entirely.
      when (val result = signIntoSpace(requireHttpClient(), authorization.spaceInstance, authorization.authCode)) {
        is OAuthResult.Success -> getApi(SpaceAPI).accountService.login(authorization.spaceInstance, result.token)
        is OAuthResult.Error -> error("CodeCanvas sign-in failed: ${result.error.description}")
      }
    }
    return SpaceShipsHost(instance)
  }

  override fun welcomeItems(): List<WelcomeItem> = spaceWelcomeItems()
}
