/*
 * Serializable parameters that pair space and workspace ids with authorization data.
 */
package fleet.plugins.space

import kotlinx.serialization.Serializable

@Serializable
internal data class SpaceShipParams(
  val spaceId: String,
  val workspaceId: String,
  val authorization: CodeCanvasAuthorization,
)
