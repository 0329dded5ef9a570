// Stand-in for the host's settings registry.
package fleet.frontend.settings

import fleet.common.plugins.SettingKey
import fleet.kernel.plugins.ContributionScope

class SettingsBuilder(private val keys: MutableList<SettingKey<*>>) {
  fun setting(key: SettingKey<*>) {
    keys += key
  }
}

fun ContributionScope.settings(block: SettingsBuilder.() -> Unit) = SettingsBuilder(host.settings).block()
