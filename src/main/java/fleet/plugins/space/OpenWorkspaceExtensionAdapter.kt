/*
 * Wraps a receiver lambda that returns a menu action as an OpenWorkspaceExtension, forwarding
 * action() to it and exposing it as the function delegate, so equality and hash code follow the
 * wrapped lambda.
 */
package fleet.plugins.space

import fleet.compose.theme.components.MenuItem
import fleet.frontend.ui.workspaces.OpenWorkspaceExtension
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import noria.ReadScope

private class OpenWorkspaceExtensionAdapter(
  private val function:  ReadScope.() -> MenuItem.Action,
) : OpenWorkspaceExtension, FunctionAdapter {
  override fun ReadScope.action(): MenuItem.Action  {
    return function(this)
  }

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Any OpenWorkspaceExtension that is also a FunctionAdapter with an equal delegate counts as
   * equal, not only instances of this class.
   */
  override fun equals(other: Any?): Boolean {
    return other is OpenWorkspaceExtension && (other is FunctionAdapter && functionDelegate == other.functionDelegate)
  }

  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }
}
