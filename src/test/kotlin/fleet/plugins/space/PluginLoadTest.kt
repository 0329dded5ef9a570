package fleet.plugins.space

import com.jetbrains.rhizomedb.getOrCreate
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.plugins.codeCanvasEnabledKey
import fleet.common.plugins.codeCanvasUrlKey
import fleet.frontend.ui.workspaces.CollaborationActionId
import fleet.kernel.change
import fleet.kernel.plugins.onDispose
import fleet.plugins.space.view.AddAccountDialog
import java.time.LocalDateTime
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import noria.model.ActionId
import noria.model.FleetActionIds
import org.junit.jupiter.api.Test

class PluginLoadTest {
  @Test
  fun `the supervisor registers the connector, menu item, command and both roles' pieces`() = withPlugin {
    assertTrue(spaceSupervisorKey.key in supervisors)
    assertTrue(3 in openWorkspaceItems)
    assertTrue("reactivateCodeCanvasWorkspace" in shipCommands)
    assertTrue(ActionId("codecanvas/copy-link") in actionIds)
    assertTrue(ActionId("codecanvas/copy-link") in actions && FleetActionIds.ConnectToCodeCanvas.id in actions)
    assertTrue("codeCanvasAuthFailed" in notificationCategories)
    assertTrue(AddAccountDialog::class in renderers)
    assertEquals(listOf(codeCanvasEnabledKey, codeCanvasUrlKey), settings.toList())
    assertEquals(1, uriHandlers.size)
    assertSame(api, api(SpaceAPI))
    unload()
    until { runtime.uiDispatcher == null }
  }

  @Test
  fun `the client registers no connector and keeps the host's share action until it knows the workspace`() = withPlugin(supervisor = false) {
    assertTrue(supervisors.isEmpty() && shipCommands.isEmpty() && openWorkspaceItems.isEmpty())
    assertEquals(1, uriHandlers.size)
    assertEquals("Copy Workspace Link", presentation(CollaborationActionId.CopyWorkspaceLink.id))
  }

  @Test
  fun `entities keep each value under its own attribute and go with the account they belong to`() = withPlugin {
    var disposed = false
    val account = change {
      new(SpaceAccount::class) { displayName = "Ada Lovelace"; serverUrl = "https://a.test"; profileId = "p1"; workspacesLoaded = true; templatesLoaded = false }
    }
    assertEquals(listOf("Ada Lovelace", "https://a.test", "p1"), listOf(account.displayName, account.serverUrl, account.profileId))
    assertEquals(true to false, account.workspacesLoaded to account.templatesLoaded)
    assertSame(account, lookupOne(SpaceAccount::serverUrl, "https://a.test"))
    assertNull(lookupOne(SpaceAccount::serverUrl, "p1"))
    change {
      val profile = getOrCreate(WorkspaceUserProfile::id, "u1") { id = "u1"; fullName = "A B"; this.account = account }
      assertSame(profile, getOrCreate(WorkspaceUserProfile::id, "u1") { error("created twice") })
      new(WorkspaceEntity::class) {
        id = "w1"; this.account = account; name = "W"; owner = profile; created = LocalDateTime.MIN; open = {}
      }
      new(TemplateEntity::class) { id = "t1"; this.account = account }
      new(SpaceSharedStatus::class) { spaceId = "w1"; this.account = account; shared = true }
      onDispose(account, api.workspaceService.pluginScope) { disposed = true }
    }
    assertEquals("W", lookupOne(WorkspaceEntity::id, "w1")!!.name)
    change { account.delete() }
    assertTrue(disposed)
    assertEquals(emptyList(), lookup(WorkspaceEntity::account, account) + lookup(TemplateEntity::account, account) +
      lookup(WorkspaceUserProfile::account, account) + lookup(SpaceSharedStatus::account, account))
  }
}
