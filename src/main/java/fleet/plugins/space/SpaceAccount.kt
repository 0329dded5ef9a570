/*
 * Describes a stored account entity whose server URL is indexed and profile id unique, with two
 * flags recording whether workspaces and templates were loaded.
 */
package fleet.plugins.space

import circlet.workspaces.WorkspaceManager

import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

interface SpaceAccount : LegacyEntity {
    var displayName: String
    @Indexed
    var serverUrl: String
    @Unique
    var profileId: String
    var workspaceManager: WorkspaceManager
    var workspacesLoaded: Boolean
    var templatesLoaded: Boolean
}
