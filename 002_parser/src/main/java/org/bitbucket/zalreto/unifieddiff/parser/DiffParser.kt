/*
 * Turns a window into a lazy, ordered stream of diff entries. Each pull skips blank separator
 * lines and, unless input is exhausted, lets the entry parser consume exactly one entry. The
 * iterator caches one read-ahead entry, so hasNext can be called repeatedly without consuming more
 * input.
 */
package org.bitbucket.zalreto.unifieddiff.parser

import java.util.NoSuchElementException
import java.util.Spliterator
import java.util.Spliterators
import java.util.stream.Stream
import java.util.stream.StreamSupport

import org.bitbucket.zalreto.unifieddiff.DiffEntry

class DiffParser<out T : DiffEntry>(private val diffEntryParser: DiffEntryParser<T>) : DiffEntityParser<Stream<out T>> {

    override fun parse(biLineSlidingWindow: BiLineSlidingWindow): Stream<out T> {
        val diffEntriesIterator = object : Iterator<T> {

            private var nextDiffEntry: T? = null

            override fun hasNext(): Boolean {
                if (nextDiffEntry == null) {
                    nextDiffEntry = tryReadDiffEntry()
                }
                return nextDiffEntry != null
            }

            override fun next(): T {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                // Returns the cached entry and clears the cache so the next call reads a fresh
                // one.
                return nextDiffEntry.also { nextDiffEntry = null }!!
            }

            private fun tryReadDiffEntry(): T? {
                DiffEntryDelimiterParser.parse(biLineSlidingWindow)
                // A null first line after skipping blanks means end of input, which ends the
                // stream.
                return biLineSlidingWindow.peek().first?.let {
                    diffEntryParser.parse(biLineSlidingWindow)
                }
            }
        }
        val spliterator = Spliterators.spliteratorUnknownSize(diffEntriesIterator, Spliterator.ORDERED or Spliterator.NONNULL)
        // The stream is sequential, and parsing errors surface as exceptions while it is consumed.
        return StreamSupport.stream(spliterator, false)
    }
}
