package fleet.plugins.space

import circlet.rd.api.RdWorkspaceState
import fleet.host.Host
import fleet.host.press
import fleet.host.screenTexts
import fleet.host.type
import fleet.kernel.change
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class ScreenTest {
  private suspend fun Host.pressUntil(text: String, shown: String) {
    assertTrue(press(text), "no \"$text\" on screen: ${screenTexts()}")
    until { shown in screenTexts() }
  }

  @Test
  fun `the menu item opens the connector's page, loading and then a row per workspace`() = withPlugin {
    server("https://page.test", workspace("w1"), workspace("w2", RdWorkspaceState.Hibernated))
    assertEquals(listOf("CodeCanvas…"), screenTexts())
    signIn("https://page.test")
    pressUntil("CodeCanvas…", "Workspace w2")
    until { "Workspace w1" in screenTexts() }
    assertEquals(spaceSupervisorKey.key, welcome?.supervisorKey)
    fun row(name: String, state: String, button: String) =
      listOf(name, state, button, "Delete", "Open in browser", "demo", "main", "Fleet: 1.48.100", "Ada Lovelace, ", "4 Mar 2026, 10:15")
    val (w1, w2) = row("Workspace w1", "Active", "Stop") to row("Workspace w2", "Stopped", "Activate")
    val texts = screenTexts()
    assertTrue(texts == listOf("CodeCanvas…") + w1 + w2 || texts == listOf("CodeCanvas…") + w2 + w1, "$texts")
    val account = api.accountService.getAccountOrNull()!!
    change { account.workspacesLoaded = false }
    assertEquals(listOf("CodeCanvas…", "Loading Workspaces…"), screenTexts())
    change { account.workspacesLoaded = true }
    assertTrue("Workspace w1" in screenTexts())
  }

  @Test
  fun `signing in from the page's dialog, cancelled, failing, then succeeding`() = withPlugin {
    server("https://dialog.test", workspace("w1"))
    pressUntil("CodeCanvas…", "Log In to CodeCanvas…")
    pressUntil("Log In to CodeCanvas…", "Server URL")
    pressUntil("Cancel", "Log In to CodeCanvas…")
    assertFalse("Server URL" in screenTexts())
    pressUntil("Log In to CodeCanvas…", "Server URL")
    assertTrue(type("https://nowhere.test"))
    pressUntil("Log In", "Unknown CodeCanvas server https://nowhere.test")
    assertNull(api.accountService.getAccountOrNull())
    assertTrue(type("https://dialog.test"))
    pressUntil("Log In", "Workspace w1")
    assertEquals("https://dialog.test", api.accountService.getAccountOrNull()?.serverUrl)
    assertFalse("Server URL" in screenTexts())
  }

  @Test
  fun `each row button changes the workspace on the server and the row follows`() = withPlugin {
    val server = server("https://buttons.test", workspace("w1", RdWorkspaceState.Hibernated))
    signIn("https://buttons.test")
    pressUntil("CodeCanvas…", "Activate")
    pressUntil("Activate", "Active")
    assertEquals(RdWorkspaceState.Active, server.workspaceRecord("w1")?.state)
    pressUntil("Stop", "Stopped")
    pressUntil("Delete", "Cancel deletion")
    assertTrue(server.workspaceRecord("w1")?.delayedDeletion != null)
    pressUntil("Cancel deletion", "Delete")
    assertNull(server.workspaceRecord("w1")?.delayedDeletion)
    assertTrue(press("Open in browser"))
    until { "https://buttons.test/workspaces/w1" in openedUrls }
  }
}
