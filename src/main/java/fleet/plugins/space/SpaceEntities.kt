/*
 * The helpers that read the manager's current workspace cast it to Workspace, so they throw when
 * it is another type or null.
 */
package fleet.plugins.space

import circlet.platform.client.ApiService
import circlet.workspaces.Workspace
import circlet.workspaces.WorkspaceManager
import java.net.URI

fun SpaceAccount.api(): ApiService = (workspaceManager.currentWorkspace as Workspace).client.api

fun WorkspaceManager.fullName(): String = run {
  (currentWorkspace as Workspace).me.value.run { "${name.firstName} ${name.lastName}" }
}

/**
 * Null when the server URL has no host.
 */
fun WorkspaceManager.hostName(): String? = URI(wsConfig.server).host

fun WorkspaceManager.profileId(): String = (currentWorkspace as Workspace).me.value.id
