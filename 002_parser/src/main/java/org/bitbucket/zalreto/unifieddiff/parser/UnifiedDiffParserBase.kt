/*
 * Parses a unified diff source into entries of type T by wrapping the source in a two-line sliding
 * window and passing it to a DiffParser built from the given entry parser.
 */
package org.bitbucket.zalreto.unifieddiff.parser

import java.util.stream.Collectors
import java.util.stream.Stream

import org.bitbucket.zalreto.unifieddiff.DiffEntry
import org.bitbucket.zalreto.unifieddiff.DiffSource
import org.bitbucket.zalreto.unifieddiff.UnifiedDiffParser

open class UnifiedDiffParserBase<T: DiffEntry>(diffEntryParser: DiffEntryParser<T>): UnifiedDiffParser<T> {
    private val diffParser = DiffParser(diffEntryParser)

    /**
     * Collects the whole stream from streamParse into a list.
     */
    override fun parse(source: DiffSource): List<T> {
        return streamParse(source)
                .collect(Collectors.toList())
    }

    /**
     * parse calls this method, so an override here also changes what parse returns.
     */
    open fun streamParse(source: DiffSource): Stream<out T> {
        // A new window is built on each call.
        val window = DiffSourceBiLineSlidingWindow(source)
        return diffParser.parse(window)
    }
}
