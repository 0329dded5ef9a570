// Stand-in for the host's persistent list type.
package fleet.util.bifurcan

typealias List<T> = kotlin.collections.List<T>
