/*
 * Sets up the Space and CodeCanvas plugin in the Fleet frontend. It builds the SpaceAPIImpl it
 * returns, then registers the plugin's contributions into the surrounding ContributionScope.
 * isSupervisor() checks split those contributions between supervisor and non-supervisor processes.
 * initializer.pluginLoaded() is paired with pluginUnloaded(), which a worker calls when it is
 * cancelled. It also adds two actions: one copies a CodeCanvas link to the caret's file and line,
 * and one opens the welcome screen on the CodeCanvas connection page.
 */
package fleet.plugins.space

import circlet.client.api.impl.repositoryService
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.api.relativePath
import fleet.common.document.locationFileAddress
import fleet.common.plugins.codeCanvasEnabledKey
import fleet.common.plugins.codeCanvasUrlKey
import fleet.compose.theme.components.MenuItem
import fleet.dock.connectors.NewConnectionNavigationParams
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.InternalAction
import fleet.frontend.actions.actions
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.editorEntity
import fleet.frontend.actions.windowManager
import fleet.frontend.editor.multiCaret
import fleet.frontend.entityRenderer
import fleet.frontend.icons.IconKeys
import fleet.frontend.isSupervisor
import fleet.frontend.notifications.notificationCategory
import fleet.frontend.settings.settings
import fleet.frontend.ui.workspaces.openWorkspace
import fleet.frontend.util.launchWelcomeScreen
import fleet.git.frontend.vcsHead
import fleet.git.frontend.withGitOrNotification
import fleet.git.frontend.worktree
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.plugins.space.actions.linkToFile
import fleet.plugins.space.actions.registerSpaceActionIds
import fleet.plugins.space.view.AddAccountDialog
import fleet.plugins.space.view.addAccountDialog
import kotlinx.coroutines.awaitCancellation
import noria.model.ActionId
import noria.model.CommonDataKeys
import noria.model.FleetActionIds
import noria.model.buildAction
import noria.model.performAction
import noria.model.sagaAction
import noria.ui.components.triggerToShortcut
import noria.windowManagement.extensions.clipboard
import noria.windowManagement.extensions.setText

class SpacePlugin : Plugin<SpaceAPI> {

    /**
     * The key ties this plugin to the SpaceAPI type, so load must return a SpaceAPI.
     */
    override val key: Plugin.Key<SpaceAPI> = SpaceAPI

    override fun ContributionScope.load(pluginScope: PluginScope): SpaceAPI {
        // This runs before any contribution is registered; the worker's finally block at the end
        // of load calls the matching pluginUnloaded.
        initializer.pluginLoaded()
        val spaceApi = SpaceAPIImpl(pluginScope)


        // Only the supervisor gets the connector, the open-workspace menu entry and the ship
        // command handler.
        if (isSupervisor()) {
            registerConnector()

            openWorkspace(3) {
                // The shortcut text is looked up from the same action id that onSelect performs,
                // so the label always matches the action that runs.
                val action = triggerToShortcut(FleetActionIds.ConnectToCodeCanvas.id)
                MenuItem.Action(
                    text = "CodeCanvas…",
                    key = IconKeys.codeCanvas,
                    shortcutText = action,
                    onSelect = {
                        it.performAction(FleetActionIds.ConnectToCodeCanvas.id)
                    }
                )
            }

            reactivateShipCommandHandler()
        }

        registerSpaceActionIds()

        // Marks the plugin as unloaded once this worker is cancelled
        worker {
            try {
                awaitCancellation()
            } finally {
                initializer.pluginUnloaded()
            }
        }

        initSpaceAccountWorker()

        storeSpaceTokensToApplicationStateWorker()

        // The share-workspace action is registered only outside the supervisor, the opposite of
        // the branch above.
        if (!isSupervisor()) {
            registerShareWorkspaceAction(pluginScope)
        }

        notificationCategory(spaceAuthFailedCategory)

        entityRenderer(AddAccountDialog::class) { _, _ ->
            addAccountDialog()
        }

        actions(InternalAction(ActionId("codecanvas/copy-link"), "Copy Link to CodeCanvas", dataKeys = setOf(
            CommonDataKeys.editorModel, FleetDataKeys.editorEntity, RepositoryEntityByEditorKey
        ),
            run = sagaAction {
                // The non-null assertion relies on FleetDataKeys.editorEntity being one of this
                // action's declared data keys.
                val entity = it.editorEntity!!
                val document = entity.document

                // If the document has no VCS head, repository, file address, revision or Space
                // account, the action ends quietly without a notification.
                val vcsHead = document.vcsHead ?: return@sagaAction
                val repository = vcsHead.repository ?: return@sagaAction
                val path = document.locationFileAddress ?: return@sagaAction
                // The revision is read again from document.vcsHead, not from the local vcsHead
                // value checked above.
                val revision = document.vcsHead?.revision?.oid ?: return@sagaAction

                val spaceAccount = singletonOrNull<SpaceAccount>() ?: return@sagaAction

                val clipboard = it.windowManager.clipboard

                // Without a current workspace there is no client to query, so nothing is copied.
                val workspace = spaceAccount.workspaceManager.workspace.value ?: return@sagaAction
                withGitOrNotification(repository, "copy link to CodeCanvas") {
                    // Remotes are tried in order, and the first one whose URL resolves to a Space
                    // repository wins; later remotes are never queried.
                    repository.remotes.firstNotNullOfOrNull {
                        repositoryService(workspace.client.api).findByRepositoryUrl(it.url)
                    }?.let { (spaceRepoName, projectKeys) ->
                        val projectKey = projectKeys.firstOrNull() ?: return@let

                        // If no relative path is found, nothing is copied; otherwise the segments
                        // are joined with "/" in the link.
                        val relativePath = relativePath(path, repository.worktree)
                            ?.joinToString("/") ?: return@let

                        // Only the primary caret counts; any other carets are ignored.
                        val caretLine: Int =
                            entity.document.text.lineAtCharOffset(
                                entity.multiCaret.primaryCaret.offset
                            ).lineNumber.toInt()

                        clipboard.setText(
                            linkToFile(
                                spaceUrl = spaceAccount.serverUrl,
                                projectKey = projectKey,
                                spaceRepoName = spaceRepoName,
                                revision = revision,
                                relativePath = relativePath,
                                line = caretLine
                            )
                        )
                    }
                }
            }),
            buildAction(FleetActionIds.ConnectToCodeCanvas.id, "Connect to CodeCanvas…") {
                setDefaultIcon(IconKeys.codeCanvas)

                allowSupervisor()

                val window = required(FleetDataKeys.window)

                callback {
                    // This launches in the outer ContributionScope's contributorScope (this@load),
                    // not in the action builder's receiver.
                    this@load.contributorScope.launchWelcomeScreen(
                        window = window.value,
                        navigation = NewConnectionNavigationParams(spaceSupervisorKey.key),
                    )
                }
            })

        settings {
            // This registers the CodeCanvas enabled and URL settings keys in the settings UI.
            setting(codeCanvasEnabledKey)
            setting(codeCanvasUrlKey)
        }

        spaceUriHandler()

        return spaceApi
    }
}
