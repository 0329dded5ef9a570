// Stand-in for the host's setting keys.
package fleet.common.plugins

class SettingKey<T>(val id: String, val default: T)

val codeCanvasEnabledKey = SettingKey("codeCanvas.enabled", true)

val codeCanvasUrlKey = SettingKey("codeCanvas.url", "")
