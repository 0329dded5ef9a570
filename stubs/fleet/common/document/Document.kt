// Stand-in for the host's document addresses.
package fleet.common.document

import fleet.frontend.editor.DocumentEntity
import java.nio.file.Path

val DocumentEntity.locationFileAddress: Path? get() = path
