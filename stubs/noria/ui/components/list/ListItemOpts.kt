// Stand-in for the host's UI toolkit (noria): options of one list row.
package noria.ui.components.list

class ListItemOpts(val selected: Boolean, val onSelect: () -> Unit)
