// Stand-in for the host's service handles.
package fleet.common.topology

class Service<T>(val api: T)
