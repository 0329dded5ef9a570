package fleet.plugins.space.view

import com.jetbrains.rhizomedb.lookup
import fleet.compose.theme.components.UiText
import fleet.kernel.plugins.getApi
import fleet.plugins.space.SpaceAPI
import fleet.plugins.space.WorkspaceEntity
import fleet.supervisor.api.WelcomeItem
import fleet.supervisor.impl.welcomescreen.workspaces.roundedBorderListItem
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

/** The connector's welcome page: sign in, then loading, then a row per workspace. */
internal fun spaceWelcomeItems(): List<WelcomeItem> {
  val api = getApi(SpaceAPI)
  val account = api.accountService.getAccountOrNull()
    ?: return listOf(WelcomeItem(SignInListItemContent) { api.accountService.login() })
  if (!account.workspacesLoaded) return listOf(WelcomeItem(LoadingListItemContent) {})
  return lookup(WorkspaceEntity::account, account).map { workspace ->
    val item = SpaceWorkspaceItem.Workspace(workspace.id, workspace.branch, workspace.ideVersion, workspace.owner?.fullName, workspace.created)
    WelcomeItem(WorkspaceListItemContent(item, api.workspaceService.pluginScope)) { windowId -> workspace.open(windowId) }
  }
}

/** The row that offers sign-in while there is no account. */
object SignInListItemContent : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, opts: ListItemOpts) {
    context.roundedBorderListItem(opts) { UiText("Log In to CodeCanvas…", color = it.text) }
  }
}
