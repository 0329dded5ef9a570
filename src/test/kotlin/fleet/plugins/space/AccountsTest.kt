package fleet.plugins.space

import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.singletonOrNull
import fleet.common.oauth.OAuthToken
import fleet.frontend.notifications.NotificationEntity
import fleet.plugins.space.view.AddAccountDialog
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

class AccountsTest {
  private fun token(url: String) = circlet.server.StandInServer.find(url)!!.issue().let { OAuthToken(it.accessToken, it.refreshToken) }

  @Test
  fun `signing in with a token makes one account, and signing in again keeps it and ends the new session`() = withPlugin {
    val server = server("https://signin.test")
    val account = api.accountService.login("https://signin.test", token("https://signin.test"))
    assertEquals(listOf("p1", "https://signin.test", "Ada Lovelace"), listOf(account.profileId, account.serverUrl, account.displayName))
    assertSame(account, api.accountService.login("https://signin.test", token("https://signin.test")))
    assertSame(account, singletonOrNull<SpaceAccount>())
    until { server.revocations.subscriptionCount.value == 1 }
  }

  @Test
  fun `signing out ends the session, blanks the keychain entry and deletes the account with all it holds`() =
    withPlugin(supervisor = false, clientParams = lobby("spaceId" to "w1", "spaceInstance" to "https://signout.test")) {
      server("https://signout.test", workspace("w1"))
      val account = api.accountService.login("https://signout.test", token("https://signout.test"))
      fun held() = listOf(lookup(WorkspaceEntity::account, account), lookup(TemplateEntity::account, account),
        lookup(WorkspaceUserProfile::account, account), lookup(SpaceSharedStatus::account, account))
      until { keychain.cacheState.value[keychainKey("https://signout.test")] != null && held().all { it.isNotEmpty() } }
      api.accountService.logout(account)
      assertNull(account.workspaceManager.workspace.value)
      assertEquals("", keychain.cacheState.value[keychainKey("https://signout.test")])
      assertNull(singletonOrNull<SpaceAccount>())
      assertEquals(emptyList(), held().flatten())
    }

  @Test
  fun `a stored refresh token signs in by itself and a refused one makes no account`() = withPlugin {
    server("https://keychain.test")
    keychain.setPassword(keychainKey("https://keychain.test"), "refused")
    delay(300)
    assertNull(singletonOrNull<SpaceAccount>())
    keychain.setPassword(keychainKey("https://keychain.test"), "refresh-ok")
    until { singletonOrNull<SpaceAccount>()?.serverUrl == "https://keychain.test" }
    delay(500)
    assertEquals("refresh-ok", keychain.cacheState.value[keychainKey("https://keychain.test")])
  }

  @Test
  fun `an account's refresh token is stored when the keychain lacks it`() = withPlugin {
    server("https://stored-token.test")
    val token = token("https://stored-token.test")
    api.accountService.login("https://stored-token.test", token)
    until { keychain.cacheState.value[keychainKey("https://stored-token.test")] == token.refreshToken }
  }

  @Test
  fun `a session the server ends deletes the account and offers to log in again`() = withPlugin {
    val server = server("https://revoke.test")
    api.accountService.login("https://revoke.test", token("https://revoke.test"))
    server.revoke()
    until { singletonOrNull<SpaceAccount>() == null && db.entities(NotificationEntity::class).isNotEmpty() }
    val notification = db.entities(NotificationEntity::class).first()
    assertEquals("CodeCanvas authentication failed" to "Relogin", notification.title to notification.button!!.text)
    notification.button.onClick()
    until { singletonOrNull<AddAccountDialog>() != null }
  }

  @Test
  fun `sign-in needs the keychain and HTTP client in its context`() = withPlugin {
    server("https://err.test")
    val message = assertFailsWith<IllegalArgumentException> { runBlocking { api.accountService.login("https://err.test", token("https://err.test")) } }.message
    assertEquals("must have KeychainApi in coroutine context", message)
    val noHttp = assertFailsWith<IllegalArgumentException> { runBlocking(keychain) { api.accountService.login("https://err.test", token("https://err.test")) } }
    assertEquals("must have an HttpClientApi in coroutine context", noHttp.message)
  }
}
