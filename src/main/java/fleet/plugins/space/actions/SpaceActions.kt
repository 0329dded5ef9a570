/*
 * Holds the plugin's workspace launch and link helpers: openWorkspace starts a supervised ship for
 * a workspace in a window, linkToFile builds a file page address, and registerSpaceActionIds
 * declares the plugin's action ids.
 */
package fleet.plugins.space.actions

import circlet.rd.api.Rd_Workspace
import fleet.dock.api.ShipScope
import fleet.dock.connectors.SupervisorShipArgs
import fleet.dock.connectors.getDefaultShipDescriptor
import fleet.dock.connectors.launchSupervisedShip
import fleet.frontend.actions.actionIds
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.space.CodeCanvasAuthorization
import fleet.plugins.space.SpaceAccount
import fleet.plugins.space.SpaceHostParams
import fleet.plugins.space.SpaceWorkspaceParams
import fleet.plugins.space.spaceSupervisorKey
import fleet.util.openmap.SerializedValue
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.serialization.builtins.serializer
import noria.model.ActionId
import noria.model.FleetActionIds

/** Opens the workspace in the window, signed in with the existing account. */
suspend fun openWorkspace(account: SpaceAccount, workspace: Rd_Workspace, windowId: Long) {
  // The caller's coroutine context must carry a ShipScope; without one the !! throws
  // NullPointerException before anything is launched.
  val shipScope = currentCoroutineContext()[ShipScope]!!
  // The host parameters carry a Provided authorization for the account's server, so
  // SpaceHostSupervisor.shipsHost opens the workspace without another sign-in; await suspends
  // until the launch finishes.
  shipScope.launchSupervisedShip(
    "fleet.codecanvas",
    spaceSupervisorKey.key,
    getDefaultShipDescriptor(currentCoroutineContext()),
    SerializedValue.fromDeserializedValue(account.serverUrl, String.serializer()),
    SerializedValue.fromDeserializedValue(SpaceHostParams(CodeCanvasAuthorization.Provided(account.serverUrl)), SpaceHostParams.serializer()),
    SupervisorShipArgs.Params(SerializedValue.fromDeserializedValue(SpaceWorkspaceParams(workspace.id, workspace.externalId), SpaceWorkspaceParams.serializer())),
    windowId,
  ).await()
}

/** The server's page of the file at that revision, scrolled to the line. */
fun linkToFile(spaceUrl: String, projectKey: String, spaceRepoName: String, revision: String, relativePath: String, line: Int): String =
  "${spaceUrl.trimEnd('/')}/p/$projectKey/repositories/$spaceRepoName/files/$revision/$relativePath?tab=source&line=$line&lines-count=1"

fun ContributionScope.registerSpaceActionIds() {
  // Declares the copy-link id and the connect-to-CodeCanvas id in this contribution scope.
  actionIds(ActionId("codecanvas/copy-link"), FleetActionIds.ConnectToCodeCanvas.id)
}
