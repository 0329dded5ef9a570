// Stand-in for the remote-workspace client library's runtime: its ui dispatcher and helpers.
package runtime

import kotlin.coroutines.CoroutineContext

/** Installed by the program that uses the library; calls that need it fail before that. */
@Volatile
var uiDispatcher: CoroutineContext? = null

val ui: CoroutineContext get() = uiDispatcher ?: error("The runtime.ui dispatcher is not installed")

fun Boolean?.orFalse(): Boolean = this ?: false
