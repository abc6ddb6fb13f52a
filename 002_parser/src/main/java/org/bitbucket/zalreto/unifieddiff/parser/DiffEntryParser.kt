/*
 * Parses one diff entry by sliding line by line through the window. A "--- " line must be followed
 * by a "+++ " line; after that, one or more hunks are read, and the two side descriptions and the
 * hunks go to parsedUnifiedDiffHunks. Any other line, together with its look-ahead, is offered to
 * parsedHeaderLine, and a non-null result ends the entry. A "+++ " line without a preceding "--- "
 * line is an error, as is reaching end of input before an entry is finished.
 */
package org.bitbucket.zalreto.unifieddiff.parser

import org.bitbucket.zalreto.unifieddiff.DiffEntry
import org.bitbucket.zalreto.unifieddiff.Hunk
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryException

abstract class DiffEntryParser<out T : DiffEntry> : DiffEntityParser<T> {

    override fun parse(biLineSlidingWindow: BiLineSlidingWindow): T {
        while (true) {
            val (line, nextLine) = biLineSlidingWindow.slide()

            when {
                line.matchesFirstFileMetadata() -> {
                    if (nextLine == null) {
                        throw MalformedDiffEntryException("Expected second file metadata but found nothing")
                    }
                    if (!nextLine.matchesSecondFileMetadata()) {
                        throw MalformedDiffEntryException("Expected second file metadata but found unrelated text line")
                    }
                    // consume nextLine
                    biLineSlidingWindow.slide()
                    val hunks = parseHunks(biLineSlidingWindow)
                    // Each side description is its metadata line with the "--- " or "+++ " prefix
                    // removed.
                    return parsedUnifiedDiffHunks(line.stripSidePrefix(), nextLine.stripSidePrefix(), hunks)
                }
                line.matchesSecondFileMetadata() -> throw MalformedDiffEntryException("Expected first file metadata but found second")
            }

            val result = parsedHeaderLine(line, nextLine)
            if (result != null) {
                return result
            }

            // A null result with no look-ahead left means the input ended in the middle of an
            // entry.
            if (nextLine == null) {
                throw MalformedDiffEntryException("Expected complete diff entry but reached end of input")
            }
        }
    }

    private fun parseHunks(biLineSlidingWindow: BiLineSlidingWindow): List<Hunk> {
        val hunks = mutableListOf<Hunk>()
        // At least one hunk is always parsed; more follow only while the next unread line matches
        // a hunk header, so a blank line or end of input ends the list.
        do {
            hunks += DiffEntryHunkParser.parse(biLineSlidingWindow)
            val nextLine = biLineSlidingWindow.peek().first ?: break
        } while (DiffEntryHunkParser.canParseStartingFrom(nextLine))
        return hunks
    }

    /**
     * A null return means keep reading; a non-null return is taken as the finished entry.
     */
    abstract fun parsedHeaderLine(line: String, nextLine: String?): T?

    abstract fun parsedUnifiedDiffHunks(firstFileInfo: String, secondFileInfo: String, hunks: List<Hunk>): T

    private fun String.matchesFirstFileMetadata(): Boolean {
        return startsWith("--- ")
    }

    private fun String.matchesSecondFileMetadata(): Boolean {
        return startsWith("+++ ")
    }

    private fun String.stripSidePrefix(): String {
        // prefix takes four characters
        return substring(4)
    }
}
