/*
 * Advances the shared window over blank lines, stopping at the first non-blank line or when the
 * first line is null at end of input.
 */
package org.bitbucket.zalreto.unifieddiff.parser

internal object DiffEntryDelimiterParser : DiffEntityParser<Unit> {

    /**
     * Skips blank lines separating diff entries
     */
    override fun parse(biLineSlidingWindow: BiLineSlidingWindow) {
        while (biLineSlidingWindow.peek().first?.isBlank() == true) {
            biLineSlidingWindow.slide()
        }
    }
}
