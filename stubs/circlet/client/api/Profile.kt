// Stand-in for the remote-workspace client library: member profiles.
package circlet.client.api

data class TD_ProfileName(val firstName: String, val lastName: String)

data class TD_MemberProfile(val id: String, val name: TD_ProfileName)
