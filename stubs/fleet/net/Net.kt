// Stand-in for the host's network access: a real ktor client in the coroutine context.
package fleet.net

import io.ktor.client.HttpClient
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.currentCoroutineContext

class HttpClientApi(private val client: HttpClient) : AbstractCoroutineContextElement(HttpClientApi) {
  companion object Key : CoroutineContext.Key<HttpClientApi>

  fun httpClient(): HttpClient = client
}

suspend fun requireHttpClient(): HttpClient = currentCoroutineContext()[HttpClientApi]!!.httpClient()
