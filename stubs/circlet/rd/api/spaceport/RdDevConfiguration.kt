// Stand-in for the remote-workspace client library: a dev configuration (workspace template).
package circlet.rd.api.spaceport

import circlet.platform.api.Ref

class RdIdeVersion(private val presentation: String) {
  fun presentationString() = presentation
}

class RdIde(val version: RdIdeVersion?)

class RdRepository(val name: String)

class RdRepoConnection(val defaultBranch: String?, val connection: Ref<RdRepository>)

data class RdDevConfiguration(
  val id: String,
  val name: String,
  val ide: RdIde,
  val instanceTypeName: String,
  val sshEnabled: Boolean?,
  val repoConnection: RdRepoConnection,
)
