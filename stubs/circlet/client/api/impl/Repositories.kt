// Stand-in for the remote-workspace client library: the repository service.
package circlet.client.api.impl

import circlet.platform.client.ApiService

/** A repository known to the server: its name and the keys of the projects that hold it. */
data class RepositoryMatch(val repositoryName: String, val projectKeys: List<String>)

class RepositoryService(private val api: ApiService) {
  suspend fun findByRepositoryUrl(url: String): RepositoryMatch? = api.call { findRepository(url) }
}

fun repositoryService(api: ApiService) = RepositoryService(api)
