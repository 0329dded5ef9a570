package fleet.plugins.space.core

import runtime.persistence.Persistence

/** One server's part of the given store: its keys carry the server as a prefix. */
private class ServerPersistence(private val store: Persistence, private val prefix: String) : Persistence {
  override suspend fun put(key: String, value: String) = store.put(prefix + key, value)
  override suspend fun get(key: String) = store.get(prefix + key)
  override suspend fun remove(key: String) = store.remove(prefix + key)
  override suspend fun keys() = store.keys().filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }.toSet()
}

/** Hands out the persistence of one server's account from the given store. */
class SingleAccountPersistence(private val persistence: Persistence) {
  private val servers = mutableSetOf<String>()

  fun get(server: String): Persistence? = if (server in servers) ServerPersistence(persistence, "$server/") else null

  fun new(server: String): Persistence {
    servers += server
    return ServerPersistence(persistence, "$server/")
  }

  suspend fun remove(server: String) {
    val part = get(server) ?: return
    part.keys().forEach { part.remove(it) }
    servers -= server
  }
}
