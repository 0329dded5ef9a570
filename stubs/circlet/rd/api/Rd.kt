// Stand-in for the remote-workspace client library: the workspace records the server sends.
package circlet.rd.api

import circlet.client.api.TD_MemberProfile
import circlet.platform.api.Ref

enum class RdWorkspaceState {
  Starting, Active, Unhealthy, Hibernating, Hibernated, FailedToStart, Failed, Deleting, Deleted,
}

enum class DevEnvironmentDisplayState(val presentationName: String) {
  Starting("Starting"), Stopping("Stopping"), Stopped("Stopped"), Active("Active"), Deleted("Deleted"), Failed("Failed"),
}

data class EnvDelayedDeletion(val deleteAt: String)

data class RdVcsData(val repoName: String, val branchName: String)

data class RdDateTime(val value: String)

data class RdIdeVersionDetails(val build: String?)

data class RdIdeType(val id: String)

data class RdDevConfigurationId(val id: String)

sealed class RdConfigurationSource

data class RdFromDevConfiguration(val devConfiguration: RdDevConfigurationId) : RdConfigurationSource()

data class Rd_Workspace(
  val id: String,
  val externalId: String,
  val name: String,
  val state: RdWorkspaceState,
  val displayState: DevEnvironmentDisplayState,
  val stateReason: String?,
  val vcsData: RdVcsData,
  val delayedDeletion: EnvDelayedDeletion?,
  val ownerUser: Ref<TD_MemberProfile>?,
  val created: RdDateTime,
  val ideVersionDetails: RdIdeVersionDetails,
  val configurationSource: RdConfigurationSource,
  val ideType: RdIdeType,
  val shared: Boolean,
)
