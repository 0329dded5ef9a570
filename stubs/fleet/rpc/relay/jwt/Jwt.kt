// Stand-in for the host's relay keys.
package fleet.rpc.relay.jwt

class JWKThumbprint(val value: String)
