// The example host: starts the stand-in host, loads SpacePlugin and turns typed lines into host
// events. Usage: [--server FILE]... [--client SPACE_ID SERVER_URL]
package example

import circlet.server.StandInServer
import fleet.dock.connectors.ConnectToRemoteWorkspace
import fleet.frontend.editor.DocumentEntity
import fleet.frontend.editor.EditorEntity
import fleet.frontend.editor.Text
import fleet.host.Host
import fleet.host.press
import fleet.host.renderPng
import fleet.host.screenTexts
import fleet.host.type
import java.io.File
import fleet.plugins.space.SpacePlugin
import fleet.plugins.space.keychainKey
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import noria.model.ActionId

/**
 * Printed at start, for an unknown command, and when a command lacks a word it needs.
 */
private const val USAGE = "commands: keychain SERVER TOKEN | uri URI | editor FILE LINE | action ID | screen [FILE.png] | " +
  "press TEXT | type TEXT | revoke SERVER | sleep MS | quit"

fun main(args: Array<String>) {
  var client: Pair<String, String>? = null
  var i = 0
  while (i < args.size) {
    // Each option reads its values by advancing i; a value missing at the end of args throws out
    // of main, as no handler covers this loop.
    when (args[i]) {
      "--server" -> StandInServer.load(Path.of(args[++i]))
      "--client" -> client = args[++i] to args[++i]
      else -> error("unknown option ${args[i]}")
    }
    i++
  }
  // Without --client the host runs as supervisor; with it, the host joins a remote workspace
  // through a lobby keyed by the given space id and server.
  val host = Host(
    supervisor = client == null,
    clientShipParams = client?.let { (spaceId, server) ->
      ConnectToRemoteWorkspace.Lobby("lobby", "", spaceId, false, mapOf("spaceId" to spaceId, "spaceInstance" to server))
    },
  )
  host.onEvent = { println(it) }
  host.load(SpacePlugin())
  println(USAGE)
  for (line in generateSequence(::readlnOrNull)) {
    val words = line.trim().split(Regex("\\s+"))
    // rest is the text after the first space: "press Log In" gives rest "Log In", and a one-word
    // line gives an empty rest.
    val rest = line.trim().substringAfter(' ', "")
    try {
      when (words[0]) {
        "keychain" -> runBlocking { host.keychain.setPassword(keychainKey(words[1]), words[2]) }
        "uri" -> host.openUri(words[1])
        "editor" -> {
          val path = Path.of(words[1]).toAbsolutePath()
          val text = Files.readString(path)
          val offset = text.lines().take(words[2].toInt() - 1).sumOf { it.length + 1 }
          host.editor = EditorEntity(DocumentEntity(path, Text(text)), offset)
        }
        "action" -> {
          println("action: ${host.presentation(ActionId(words[1])) ?: "unavailable"}")
          host.perform(ActionId(words[1]))
        }
        "screen" -> {
          host.screenTexts().forEach { println("  $it") }
          words.getOrNull(1)?.let { host.renderPng(File(it)); println("rendered $it") }
        }
        "press" -> if (!host.press(rest)) println("nothing to press: $rest")
        "type" -> if (!host.type(rest)) println("no field to type into")
        "revoke" -> StandInServer.find(words[1])!!.revoke()
        "sleep" -> Thread.sleep(words[1].toLong())
        "quit" -> break
        "" -> {}
        else -> println(USAGE)
      }
    } catch (e: IndexOutOfBoundsException) {
      // A missing word, as in a bare "uri", fails on the words index and lands here; other
      // failures, like a non-numeric sleep, print their message instead.
      println(USAGE)
    } catch (e: Exception) {
      println("error: ${e.message}")
    }
  }
  host.unload()
  host.close()
}
