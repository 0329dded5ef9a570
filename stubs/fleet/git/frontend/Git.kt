// Stand-in for the host's git support: the repository of a document, read with the git command.
package fleet.git.frontend

import fleet.frontend.editor.DocumentEntity
import fleet.frontend.notifications.createErrorNotification
import fleet.kernel.change
import java.nio.file.Path

class Remote(val url: String)

class Revision(val oid: String)

class GitRepo(val root: Path, val remotes: List<Remote>)

class VcsHead(val repository: GitRepo?, val revision: Revision?)

class RepositoryEntity(val repository: GitRepo)

private fun git(dir: Path, vararg args: String): String? {
  val process = ProcessBuilder("git", "-C", dir.toString(), *args).redirectErrorStream(true).start()
  val out = process.inputStream.bufferedReader().readText().trim()
  return out.takeIf { process.waitFor() == 0 }
}

private fun DocumentEntity.gitRoot(): Path? =
  path?.parent?.let { dir -> git(dir, "rev-parse", "--show-toplevel")?.let { Path.of(it) } }

val DocumentEntity.vcsHead: VcsHead?
  get() {
    val root = gitRoot() ?: return null
    val remotes = git(root, "remote")?.lines()?.filter { it.isNotBlank() }.orEmpty()
      .mapNotNull { git(root, "remote", "get-url", it) }.map { Remote(it) }
    return VcsHead(GitRepo(root, remotes), git(root, "rev-parse", "HEAD")?.let { Revision(it) })
  }

val GitRepo.worktree: Path get() = root

fun getRepository(document: DocumentEntity): RepositoryEntity? = document.vcsHead?.repository?.let { RepositoryEntity(it) }

suspend fun withGitOrNotification(repo: GitRepo, actionName: String, body: suspend () -> Unit) {
  try {
    body()
  } catch (e: Exception) {
    change { createErrorNotification("Failed to $actionName: ${e.message}") }
  }
}
