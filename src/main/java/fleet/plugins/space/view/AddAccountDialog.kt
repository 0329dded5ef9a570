package fleet.plugins.space.view

import fleet.frontend.layout.DialogEntity

/** The dialog that signs in to a CodeCanvas server; addAccountDialog() draws it. */
interface AddAccountDialog : DialogEntity
