// Stand-in for the remote-workspace client library: a dev configuration's repository.
package circlet.rd.spaceport.devconf

import circlet.rd.api.spaceport.RdDevConfiguration
import circlet.rd.api.spaceport.RdRepoConnection

fun RdDevConfiguration.getRepoConnection(): RdRepoConnection = repoConnection
