// Stand-in for the host's file API: the file system service type and relative paths.
package fleet.api

import java.nio.file.Path

interface FsApi

/** The segments of path below base, or null when path is not below it. */
fun relativePath(path: Path, base: Path): List<String>? {
  val file = path.toRealPath()
  val root = base.toRealPath()
  return if (file.startsWith(root)) root.relativize(file).map { it.toString() } else null
}
