/*
 * Describes a workspace as a database entity made of mutable properties. id carries @Indexed and
 * account carries @CascadeDeleteBy. owner, ideVersion and deletionState may be null, and open
 * holds a suspend callback taking a window id.
 */
package fleet.plugins.space

import circlet.rd.api.DevEnvironmentDisplayState
import circlet.rd.api.EnvDelayedDeletion
import circlet.rd.api.RdWorkspaceState
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import java.time.LocalDateTime

interface WorkspaceEntity : LegacyEntity {
    var name: String

    @Indexed
    var id: String

    var templateId: String

    var open: suspend (windowId: Long) -> Unit

    @CascadeDeleteBy
    var account: SpaceAccount

    var status: RdWorkspaceState

    var displayState: DevEnvironmentDisplayState

    var stateReason: String

    var branch: String

    var owner: WorkspaceUserProfile?

    var created: LocalDateTime

    var repoName: String

    var externalId: String

    var ideVersion: String?

    var deletionState: EnvDelayedDeletion?
}
