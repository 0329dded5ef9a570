package fleet.plugins.space

import fleet.common.plugins.codeCanvasEnabledKey
import fleet.common.plugins.codeCanvasUrlKey
import fleet.frontend.ui.workspaces.CollaborationActionId
import fleet.plugins.space.view.AddAccountDialog
import kotlin.test.assertEquals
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
    unload()
    until { runtime.uiDispatcher == null }
  }

  @Test
  fun `the client registers no connector and keeps the host's share action until it knows the workspace`() = withPlugin(supervisor = false) {
    assertTrue(supervisors.isEmpty() && shipCommands.isEmpty() && openWorkspaceItems.isEmpty())
    assertEquals(1, uriHandlers.size)
    assertEquals("Copy Workspace Link", presentation(CollaborationActionId.CopyWorkspaceLink.id))
  }
}
