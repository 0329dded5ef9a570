/*
 * Builds a warning notification for failed CodeCanvas authentication whose Relogin button fetches
 * the Space account service through the plugin API and calls login.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.NotificationButtonPrimary
import fleet.frontend.notifications.NotificationCategory
import fleet.frontend.notifications.NotificationCategoryId
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.showNotification
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.getApi
import fleet.kernel.saga

internal val spaceAuthFailedCategory = NotificationCategory(
  id = NotificationCategoryId("codeCanvasAuthFailed"),
  name = "CodeCanvas",
)

fun ChangeScope.createAuthFailedNotification(pluginScope: PluginScope, message: String, server: String): NotificationEntity {
  return showNotification(
    category = spaceAuthFailedCategory,
    title = "CodeCanvas authentication failed",
    icon = NotificationIcon.warning,
    message = message,
    buttonPrimary = NotificationButtonPrimary("Relogin") {
      // The click handler starts a saga on pluginScope, so login runs there rather than inside the
      // ChangeScope that created the notification.
      pluginScope.saga {
        val accountService = getApi(SpaceAPI).accountService
        accountService.login()
      }
    },
  )
}
