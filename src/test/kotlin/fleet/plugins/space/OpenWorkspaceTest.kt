package fleet.plugins.space

import circlet.rd.api.RdWorkspaceState.*
import com.jetbrains.rhizomedb.lookupOne
import fleet.dock.connectors.ShipAvailability
import fleet.dock.connectors.ShipAvailability.Action.Link
import fleet.dock.connectors.ShipAvailability.Action.SupervisorCommand
import fleet.host.Host
import fleet.host.press
import fleet.host.screenTexts
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class OpenWorkspaceTest {
  private suspend fun Host.signInUntilRows(url: String, vararg ids: String) {
    signIn(url)
    until { ids.all { lookupOne(WorkspaceEntity::id, it) != null } }
  }

  /** Opens the workspace by pressing its row on the connector's page. */
  private suspend fun Host.open(id: String) {
    if (welcome == null) assertTrue(press("CodeCanvas…"))
    until { "Workspace $id" in screenTexts() }
    assertTrue(press("Workspace $id"))
  }

  private suspend fun Host.awaitEvent(vararg parts: String): String {
    until { log.any { e -> parts.all { it in e } } }
    return log.first { e -> parts.all { it in e } }
  }

  private fun lobby(id: String, url: String) = arrayOf("ship: connect", "to lobby/jwk-$id as connectToRemoteWorkspace",
    """"lobbyAddress":"lobby","jwkThumbprint":"jwk-$id","workspaceId":"ext-$id","connect":false,"metadata":{"spaceId":"$id","spaceInstance":"$url"}}""")

  @Test
  fun `opening a hibernated workspace activates it, connects through the lobby and follows its state`() = withPlugin {
    val server = server("https://open.test", workspace("w1", Hibernated))
    signInUntilRows("https://open.test", "w1")
    open("w1")
    awaitEvent(*lobby("w1", "https://open.test"))
    assertEquals(Active, server.workspaceRecord("w1")!!.state)
    assertEquals(1, lookupOne(SpaceConnectionStatus::spaceId, "w1")!!.attempts)
    until { availability.values.singleOrNull() == ShipAvailability.Ready }
    server.stop("w1")
    val page = Link("Open in CodeCanvas", "https://open.test/workspaces/w1")
    val reactivate = SupervisorCommand("Reactivate", "reactivateCodeCanvasWorkspace", mapOf("workspaceId" to "ext-w1", "spaceId" to "w1"))
    until { availability.values.single() == ShipAvailability.Unavailable("Stopped", "Stopped", listOf(page, reactivate)) }
  }

  @Test
  fun `Reactivate activates the stopped workspace, and does nothing without its parameters`() = withPlugin {
    val server = server("https://reactivate.test", workspace("w1", Hibernated))
    signInUntilRows("https://reactivate.test", "w1")
    val command = shipCommands.getValue("reactivateCodeCanvasWorkspace")
    assertNull(command.perform(mapOf("workspaceId" to "ext-w1")))
    assertNull(command.perform(mapOf("spaceId" to "w1")))
    assertEquals(Hibernated, server.workspaceRecord("w1")!!.state)
    command.perform(mapOf("workspaceId" to "ext-w1", "spaceId" to "w1"))
    until { lookupOne(WorkspaceEntity::id, "w1")!!.status == Active }
  }

  @Test
  fun `a URI signs in with its auth code and opens the workspace, or focuses it when it is open`() = withPlugin {
    server("https://uri.test", workspace("w1"))
    openUri("fleet://codecanvas?workspaceId=ext-w1&instanceUrl=https%3A%2F%2Furi.test&devEnvId=w1&authCode=code-ok")
    awaitEvent(*lobby("w1", "https://uri.test"))
    assertEquals("Ada Lovelace", lookupOne(SpaceAccount::serverUrl, "https://uri.test")!!.displayName)
    openUri("fleet://codecanvas?workspaceId=ext-w1&spaceInstance=https%3A%2F%2Furi.test&spaceId=w1&authCode=code-ok")
    awaitEvent("focus: frontend of ext-w1")
    assertEquals(1, log.count { it.startsWith("ship: launch") })

    val all = mapOf("workspaceId" to "ext-w2", "instanceUrl" to "https://refused.test", "devEnvId" to "w2", "authCode" to "code-ok")
    for (missing in all.keys) {
      openUri("fleet://codecanvas?" + (all - missing).entries.joinToString("&"))
      awaitEvent("error: Required parameter `$missing` is missing")
    }
    server("https://refused.test", workspace("w2"))
    openUri("fleet://codecanvas?workspaceId=ext-w2&spaceInstance=https://refused.test&spaceId=w2&authCode=code-bad")
    awaitEvent("error: CodeCanvas sign-in failed: Authorization code is not valid")
    assertNull(lookupOne(SpaceAccount::serverUrl, "https://refused.test"))
    assertEquals(1, log.count { it.startsWith("ship: connect") })
  }

  @Test
  fun `a workspace that does not become Active ends the launch with a notification`() = withPlugin {
    server("https://fail.test", workspace("f", Hibernated).copy(failsToStart = true), workspace("u", Unhealthy))
    signInUntilRows("https://fail.test", "f", "u")
    open("f")
    open("u")
    awaitEvent("notification: Error: Failed to open workspace (Workspace failed)")
    awaitEvent("failed: failed to activate workspace FailedToStart")
    awaitEvent("notification: Error: Failed to open workspace (Unhealthy)")
    awaitEvent("failed: failed to activate workspace Unhealthy")
    assertTrue(log.none { it.startsWith("ship: connect") })
  }

  @Test
  fun `an Unhealthy workspace that recovers opens, and missing or unreadable connection data ends the launch`() = withPlugin {
    val server = server(
      "https://data.test", workspace("u", Unhealthy), workspace("n").copy(jwkThumbprint = null),
      workspace("b").copy(connectionData = "not json"),
    )
    signInUntilRows("https://data.test", "u", "n", "b")
    open("u")
    open("n")
    open("b")
    awaitEvent("failed: No connection data even though the workspace is activated")
    awaitEvent("failed: Incompatible data received from remote workspace")
    assertTrue(log.none { it.startsWith("ship: connect") })
    server.update("u") { it.copy(state = Active) }
    awaitEvent(*lobby("u", "https://data.test"))
  }
}
