// Stand-in for the host's icon keys.
package fleet.frontend.icons

class IconKey(val name: String)

object IconKeys {
  val codeCanvas = IconKey("codeCanvas")
}
