// Stand-in for the host's editor: a document of a file, its text lines and the caret.
package fleet.frontend.editor

import java.nio.file.Path

class Line(val lineNumber: Long)

class Text(private val content: String) {
  fun lineAtCharOffset(offset: Int): Line = Line(content.take(offset).count { it == '\n' }.toLong())
}

class DocumentEntity(val path: Path?, val text: Text)

class EditorEntity(val document: DocumentEntity, val caretOffset: Int)

class Caret(val offset: Int)

class MultiCaret(val primaryCaret: Caret)

val EditorEntity.multiCaret: MultiCaret get() = MultiCaret(Caret(caretOffset))
