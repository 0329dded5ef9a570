// Stand-in for the remote-workspace client library: a reference to a server record that follows
// its changes.
package circlet.platform.api

import kotlinx.coroutines.flow.StateFlow

class Ref<T>(val id: String, val source: StateFlow<T>)
