// Stand-in for the host's utilities: ids and enum sets.
package fleet.util

import java.util.UUID

data class UID(val id: String) {
  companion object {
    fun random() = UID(UUID.randomUUID().toString())

    fun fromString(s: String) = UID(s)
  }
}

fun <E : Enum<E>> enumSetOf(vararg e: E): Set<E> = e.toSet()
