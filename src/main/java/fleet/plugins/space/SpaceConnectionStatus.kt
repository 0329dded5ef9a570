/*
 * A stored entity pairing a space id marked unique with an integer attempt count.
 */
package fleet.plugins.space

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

interface SpaceConnectionStatus : LegacyEntity {
    @Unique
    var spaceId: String
    var attempts: Int
}
