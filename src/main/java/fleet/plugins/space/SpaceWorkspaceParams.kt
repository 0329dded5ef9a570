/*
 * Pairs spaceId and workspaceId strings in one public kotlinx-serializable value.
 */
package fleet.plugins.space

import kotlinx.serialization.Serializable

@Serializable
data class SpaceWorkspaceParams(
  val spaceId: String,
  val workspaceId: String,
)
