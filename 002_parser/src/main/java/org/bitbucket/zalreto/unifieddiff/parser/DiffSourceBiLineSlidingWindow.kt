/*
 * Implements a two-line window over a DiffSource's line supplier, where null from the supplier
 * means no more lines. slide returns the current line with its look-ahead and marks the window to
 * advance. The advance happens on the next slide or peek, so the supplier is called only when a
 * later line is actually needed.
 */
package org.bitbucket.zalreto.unifieddiff.parser

import org.bitbucket.zalreto.unifieddiff.DiffSource
import org.bitbucket.zalreto.unifieddiff.NoMoreLinesAvailableException

internal class DiffSourceBiLineSlidingWindow(diffSource: DiffSource) : BiLineSlidingWindow {

    private val lineSupplier = diffSource.lineSupplier
    private var needToSlide = false
    /**
     * Reads two lines at construction and rejects an empty source immediately.
     */
    private var window: Pair<String?, String?> =
            Pair(lineSupplier() ?: throw IllegalArgumentException("Empty diff source"), lineSupplier())

    override fun slide(): Pair<String, String?> {
        val (line, nextLine) = currentWindow()

        if (line == null) {
            throw NoMoreLinesAvailableException()
        }

        // the next line is read lazily on the following access
        needToSlide = true

        return Pair(line, nextLine)
    }

    override fun peek(): Pair<String?, String?> {
        return currentWindow()
    }

    private fun currentWindow(): Pair<String?, String?> {
        if (needToSlide) {
            // Shifts the look-ahead into first place and pulls one new line, which is null once
            // the source is exhausted.
            val first = window.second
            val second = lineSupplier()
            needToSlide = false
            window = Pair(first, second)
        }
        return window
    }
}
