/*
 * Registers the CodeCanvas host supervisor with a contribution scope and provides helpers the
 * connector relies on. Workspace states become user-facing error text, and account lookup suspends
 * until one account exists for an instance URL. Sign-in exchanges an authorization code for an
 * OAuth result.
 */
package fleet.plugins.space

import circlet.rd.api.RdWorkspaceState
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.common.oauth.OAuthResult
import fleet.common.oauth.OAuthServer
import fleet.common.oauth.generateRandomVerifier
import fleet.common.oauth.handleCodeFlowRedirect
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.waitForNotNull
import fleet.supervisor.api.SupervisorKey
import fleet.supervisor.api.shipHostSupervisor
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.logging.loggerNameFromSource
import io.ktor.client.HttpClient

internal val logger: KLogger by lazy { KLoggers.logger(loggerNameFromSource { }) }

fun ContributionScope.registerConnector() {
  shipHostSupervisor(SpaceHostSupervisor())
}

val spaceSupervisorKey = SupervisorKey("fleet.codecanvas.connector")

/**
 * Returns null for any state not listed, so callers treat those states as having no error.
 */
internal fun RdWorkspaceState.errorMessage(): String? = when (this) {
  RdWorkspaceState.FailedToStart, RdWorkspaceState.Failed -> "Workspace failed"
  RdWorkspaceState.Hibernating -> "Workspace is stopping…"
  RdWorkspaceState.Hibernated -> "Workspace has been stopped"
  RdWorkspaceState.Deleting -> "Workspace is deleting…"
  RdWorkspaceState.Deleted -> "Workspace has been deleted"
  else -> null
}

/**
 * The block yields null when no account matches, which waitForNotNull waits past; a second match
 * throws instead.
 */
internal suspend fun awaitSpaceAccount(spaceInstance: String): SpaceAccount = waitForNotNull {
  val accounts = lookupImpl(DbContext.threadBound.impl, SpaceAccount::serverUrl, spaceInstance, SpaceAccount::class)
  // at most one account may exist per instance
  var single: Any? = null
  var found = false
  for (element in accounts) {
    if (found) {
      val message = "More than on account for CodeCanvas instance $spaceInstance"
      throw IllegalArgumentException("Collection contains more than one matching element: $single, $element $message")
    }
    single = element
    found = true
  }
  single as SpaceAccount?
}

internal suspend fun signIntoSpace(httpClient: HttpClient, instance: String, authCode: String): OAuthResult {
  val redirectUri = "fleet://codecanvas/oauth/auth"

  // The code is appended as a query parameter to the fixed redirect URI, and each call uses a new
  // random verifier.
  return handleCodeFlowRedirect(
    httpClient,
    OAuthServer.CodeCanvas(instance),
    "$redirectUri?code=$authCode",
    redirectUri,
    generateRandomVerifier(),
  )
}
