// Stand-in for the host's notifications: categories and notification entities with a button.
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import fleet.host.Host
import fleet.kernel.plugins.ContributionScope

class NotificationCategoryId(val id: String)

class NotificationCategory(val id: NotificationCategoryId, val name: String)

enum class NotificationIcon { warning, error }

class NotificationButtonPrimary(val text: String, val onClick: () -> Unit)

class NotificationEntity(
  override val eid: Int,
  val title: String,
  val message: String,
  val button: NotificationButtonPrimary?,
) : Entity

fun ChangeScope.showNotification(
  category: NotificationCategory,
  title: String,
  icon: NotificationIcon,
  message: String,
  buttonPrimary: NotificationButtonPrimary? = null,
): NotificationEntity = (this as Db).add { NotificationEntity(it, title, message, buttonPrimary) }
  .also { Host.current.event("notification: $title: $message" + (buttonPrimary?.let { " [${it.text}]" } ?: "")) }

fun ChangeScope.createErrorNotification(text: String) {
  showNotification(NotificationCategory(NotificationCategoryId("error"), "Error"), title = "Error", icon = NotificationIcon.error, message = text)
}

fun ContributionScope.notificationCategory(c: NotificationCategory) {
  host.notificationCategories += c.id.id
}
