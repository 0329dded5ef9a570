// Stand-in for the host's welcome screen launcher.
package fleet.frontend.util

import fleet.dock.connectors.NewConnectionNavigationParams
import fleet.frontend.layout.WindowEntity
import fleet.host.Host
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.launchWelcomeScreen(window: WindowEntity, navigation: NewConnectionNavigationParams) {
  Host.current.welcome = navigation
  Host.current.event("welcome screen: ${navigation.supervisorKey}")
}
