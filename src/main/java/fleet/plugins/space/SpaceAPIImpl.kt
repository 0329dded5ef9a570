/*
 * Builds both services once at construction, handing each the same plugin scope.
 */
package fleet.plugins.space

import fleet.kernel.plugins.PluginScope

internal class SpaceAPIImpl(pluginScope: PluginScope) : SpaceAPI {
    override val accountService: SpaceAccountService = SpaceAccountService(pluginScope)
    override val workspaceService: SpaceWorkspaceService = SpaceWorkspaceService(pluginScope)
}
