/*
 * Contract for parsers that read lines from a two-line window.
 */
package org.bitbucket.zalreto.unifieddiff.parser

interface DiffEntityParser<out T> {
    fun parse(biLineSlidingWindow: BiLineSlidingWindow): T
}
