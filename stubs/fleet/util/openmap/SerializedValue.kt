// Stand-in for the host's serialized values: JSON text with the serializer to read it.
package fleet.util.openmap

import fleet.util.serialization.defaultJson
import kotlinx.serialization.KSerializer

class SerializedValue(val json: String) {
  fun <T> get(serializer: KSerializer<T>): T = defaultJson.decodeFromString(serializer, json)

  companion object {
    fun <T> fromDeserializedValue(value: T, serializer: KSerializer<T>) = SerializedValue(defaultJson.encodeToString(serializer, value))
  }
}
