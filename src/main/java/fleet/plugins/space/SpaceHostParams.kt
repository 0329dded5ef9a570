package fleet.plugins.space

import kotlinx.serialization.Serializable

/** How the ship host signs in to the CodeCanvas instance. */
@Serializable
internal data class SpaceHostParams(val authorization: CodeCanvasAuthorization)
