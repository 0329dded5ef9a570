// Stand-in for the remote-workspace client library's key-value persistence.
package runtime.persistence

import java.util.concurrent.ConcurrentHashMap

interface Persistence {
  suspend fun put(key: String, value: String)
  suspend fun get(key: String): String?
  suspend fun remove(key: String)
  suspend fun keys(): Set<String>
}

class InMemoryPersistence : Persistence {
  private val map = ConcurrentHashMap<String, String>()

  override suspend fun put(key: String, value: String) {
    map[key] = value
  }

  override suspend fun get(key: String) = map[key]

  override suspend fun remove(key: String) {
    map.remove(key)
  }

  override suspend fun keys(): Set<String> = map.keys.toSet()
}
