package fleet.plugins.space

import com.jetbrains.rhizomedb.lookupOne
import fleet.frontend.editor.DocumentEntity
import fleet.frontend.editor.EditorEntity
import fleet.frontend.editor.Text
import fleet.frontend.ui.workspaces.CollaborationActionId
import fleet.host.Host
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import noria.model.ActionId
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LinksTest {
  private fun git(dir: Path, vararg args: String): String {
    val p = ProcessBuilder("git", "-c", "user.name=T", "-c", "user.email=t@t.test", "-c", "commit.gpgsign=false", *args)
      .directory(dir.toFile()).redirectErrorStream(true).start()
    return p.inputStream.bufferedReader().readText().trim().also { check(p.waitFor() == 0) { it } }
  }

  /** A file src/Main.kt with three lines, committed in a new repository at dir with the remote url. */
  private fun repo(dir: Path, url: String): Path {
    val file = dir.resolve("src").createDirectories().resolve("Main.kt").apply { writeText("a\nb\nc\n") }
    git(dir, "init", "-q"); git(dir, "add", "."); git(dir, "commit", "-qm", "one"); git(dir, "remote", "add", "origin", url)
    return file
  }

  private suspend fun Host.copyLink(file: Path): String? {
    clipboard = null
    editor = EditorEntity(DocumentEntity(file, Text(file.readText())), 2)
    perform(ActionId("codecanvas/copy-link"))
    sagas.joinAll()
    return clipboard
  }

  @Test
  fun `copies the link to the caret's line of the file at HEAD`(@TempDir dir: Path) = withPlugin {
    server("https://links.test")
    val file = repo(dir, "https://git.test/demo.git")
    signIn("https://links.test")
    val head = git(dir, "rev-parse", "HEAD")
    assertEquals("https://links.test/p/DEMO/repositories/demo/files/$head/src/Main.kt?tab=source&line=1&lines-count=1", copyLink(file))
  }

  @Test
  fun `without an account, outside git or with a remote the server does not know nothing is copied`(@TempDir dir: Path) = withPlugin {
    server("https://links2.test")
    val known = repo(dir.resolve("known"), "https://git.test/demo.git")
    assertNull(copyLink(known))
    signIn("https://links2.test")
    assertNull(copyLink(repo(dir.resolve("other"), "https://git.test/other.git")))
    assertNull(copyLink(dir.resolve("plain.kt").apply { writeText("x\ny\n") }))
    assertFalse(log.any { it.startsWith("error") || it.startsWith("notification") }, log.toString())
  }

  @Test
  fun `a client shares its workspace once, then copies the invitation link`() =
    withPlugin(supervisor = false, clientParams = lobby("spaceId" to "w1", "spaceInstance" to "https://share.test")) {
      val server = server("https://share.test", workspace("w1"))
      signIn("https://share.test")
      until { lookupOne(SpaceSharedStatus::spaceId, "w1") != null }
      val copy = CollaborationActionId.CopyWorkspaceLink.id
      assertEquals("Share Workspace", presentation(copy))
      perform(copy)
      until { lookupOne(SpaceSharedStatus::spaceId, "w1")!!.shared }
      assertTrue(server.workspace("w1")!!.source.value.shared)
      assertEquals("Copy Invitation Link", presentation(copy))
      server.share("w1", false)
      perform(copy)
      delay(500)
      assertEquals(listOf("copied workspace link", "copied workspace link"), log.filter { it.startsWith("copied") })
      assertFalse(server.workspace("w1")!!.source.value.shared)
    }

  @Test
  fun `a client on a workspace already shared offers the invitation link`() =
    withPlugin(supervisor = false, clientParams = lobby("spaceId" to "w1", "spaceInstance" to "https://share2.test")) {
      server("https://share2.test", workspace("w1").copy(shared = true))
      signIn("https://share2.test")
      until { presentation(CollaborationActionId.CopyWorkspaceLink.id) == "Copy Invitation Link" }
    }
}
