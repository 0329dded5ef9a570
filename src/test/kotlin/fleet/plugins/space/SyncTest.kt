package fleet.plugins.space

import circlet.rd.api.DevEnvironmentDisplayState
import circlet.rd.api.RdWorkspaceState.Active
import circlet.rd.api.RdWorkspaceState.Deleting
import circlet.rd.api.RdWorkspaceState.Hibernated
import circlet.server.DevConfigurationConfig
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import java.time.LocalDateTime
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import org.junit.jupiter.api.Test

class SyncTest {
  private fun entity(id: String) = lookupOne(WorkspaceEntity::id, id)

  @Test
  fun `the server's workspaces become entities that follow each change`() = withPlugin {
    val server = server("https://workspaces.test", workspace("w1"), workspace("w2", ideType = "intellij"), workspace("w3", Hibernated))
    val account = signIn("https://workspaces.test")
    until { entity("w1") != null && entity("w3") != null }
    val w1 = entity("w1")!!
    assertEquals(listOf<Any?>("Workspace w1", "ext-w1", Active, DevEnvironmentDisplayState.Active, "Active", "demo", "main", "t1", "1.48.100"),
      listOf(w1.name, w1.externalId, w1.status, w1.displayState, w1.stateReason, w1.repoName, w1.branch, w1.templateId, w1.ideVersion))
    assertEquals(LocalDateTime.of(2026, 3, 4, 10, 15), w1.created)
    assertEquals("Ada Lovelace", w1.owner!!.fullName)
    assertSame(w1.owner, entity("w3")!!.owner)
    assertSame(account, w1.account)
    assertNull(entity("w2"))
    server.update("w1") { it.copy(name = "Renamed", branch = "dev", repository = "other", template = "t9", created = "2020-01-01T00:00:00Z") }
    until { w1.name == "Renamed" }
    assertEquals(listOf("dev", "demo", "t1"), listOf(w1.branch, w1.repoName, w1.templateId))
    assertEquals(LocalDateTime.of(2026, 3, 4, 10, 15), w1.created)
    server.update("w1") { it.copy(state = Deleting) }
    until { entity("w1") == null }
  }

  @Test
  fun `dev configurations become templates and go when the server drops them`() = withPlugin {
    val server = server("https://templates.test")
    val account = signIn("https://templates.test")
    until { account.templatesLoaded }
    val t1 = lookupOne(TemplateEntity::id, "t1")!!
    assertEquals(listOf<Any>("Template one", "demo", "main", "1.48", "large", true),
      listOf(t1.name, t1.repository, t1.branch, t1.ideVersion, t1.instanceTypeName, t1.sshEnabled))
    server.setDevConfigurations(listOf(DevConfigurationConfig("t2", "Bare", "demo")))
    until { lookupOne(TemplateEntity::id, "t1") == null }
    val t2 = lookupOne(TemplateEntity::id, "t2")!!
    assertEquals(listOf<Any>("default", "Latest Release", false), listOf(t2.branch, t2.ideVersion, t2.sshEnabled))
    assertEquals(1, lookup(TemplateEntity::account, account).size)
  }
}
