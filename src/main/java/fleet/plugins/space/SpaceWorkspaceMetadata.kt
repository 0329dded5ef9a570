/*
 * Holds one JWK thumbprint string in a kotlinx-serializable data class.
 */
package fleet.plugins.space

import kotlinx.serialization.Serializable

@Serializable
internal data class SpaceWorkspaceMetadata(
  val jwkThumbprint: String,
)
