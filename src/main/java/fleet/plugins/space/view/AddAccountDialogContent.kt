/*
 * Draws the sign-in dialog with Compose. The typed URL and the last error live in remembered
 * state. The button starts the interactive login on the plugin scope, then either deletes the
 * dialog entity or shows the error.
 */
package fleet.plugins.space.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.compose.theme.components.UiButton
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.windowManager
import fleet.kernel.change
import fleet.kernel.plugins.getApi
import fleet.plugins.space.SpaceAPI
import kotlinx.coroutines.launch

/** The add-account dialog: a server URL, and "Log In", which signs in and closes the dialog. */
@Composable
fun addAccountDialog() {
  var server by remember { mutableStateOf("") }
  // Null hides the red message line; an exception with no message also leaves it hidden.
  var error by remember { mutableStateOf<String?>(null) }
  Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
    UiText("Log In to CodeCanvas", color = Color.Black)
    UiText("Server URL", color = Color.DarkGray)
    BasicTextField(server, { server = it }, Modifier.width(320.dp).border(1.dp, Color.Gray).padding(4.dp), singleLine = true)
    error?.let { UiText(it, color = Color(0xFFC62828)) }
    UiButton("Log In") { ctx ->
      val api = getApi(SpaceAPI)
      // Runs on the workspace service's plugin scope, so the login keeps going after the click
      // handler returns.
      api.workspaceService.pluginScope.launch {
        try {
          // A missing window in the click context makes !! throw inside the try, so it is caught
          // by the same handler as a failed login.
          api.accountService.loginInteractive(ctx.windowManager, server, FleetDataKeys.window.getWeighted(ctx.data)!!.value.windowId)
          // Deleting the dialog entity inside a change closes it; singletonOrNull makes this do
          // nothing if the dialog is already gone.
          change { singletonOrNull(AddAccountDialog::class)?.delete() }
        } catch (e: Exception) {
          error = e.message
        }
      }
    }
  }
}
