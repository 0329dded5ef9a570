/*
 * Serializable sealed hierarchy recording how CodeCanvas access to a Space instance was
 * authorized: either already provided, or through an auth code.
 */
package fleet.plugins.space

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal sealed class CodeCanvasAuthorization {
    abstract val spaceInstance: String

    /**
     * SerialName sets the stored type discriminator, so changing it breaks decoding of existing
     * data.
     */
    @Serializable
    @SerialName("SpaceCodeCanvasProvided")
    data class Provided(override val spaceInstance: String) : CodeCanvasAuthorization()

    @Serializable
    @SerialName("SpaceCodeCanvasAuthCode")
    data class AuthCode(override val spaceInstance: String, val authCode: String) : CodeCanvasAuthorization()
}
