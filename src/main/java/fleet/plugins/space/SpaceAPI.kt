/*
 * Exposes account and workspace services; the companion serves as the key for looking up this
 * plugin and holds a shared logger.
 */
package fleet.plugins.space

import fleet.kernel.plugins.Plugin
import libraries.klogging.KLogger
import libraries.klogging.KLoggers

interface SpaceAPI {
    companion object : Plugin.Key<SpaceAPI> {
        val logger: KLogger = KLoggers.logger(SpaceAPI::class)
    }

    val accountService: SpaceAccountService

    val workspaceService: SpaceWorkspaceService
}
