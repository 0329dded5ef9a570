package fleet.plugins.space.view

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

val WS_DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH)

/** A row of the welcome page. */
sealed class SpaceWorkspaceItem {
  object Loading : SpaceWorkspaceItem()

  data class Workspace(
    val workspaceId: String,
    val branch: String,
    val ideVersion: String?,
    val createdBy: String?,
    val created: LocalDateTime,
  ) : SpaceWorkspaceItem()
}
