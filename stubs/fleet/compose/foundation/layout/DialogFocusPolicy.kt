// Stand-in for the host's dialog focus policies.
package fleet.compose.foundation.layout

enum class DialogFocusPolicy { MODAL }
