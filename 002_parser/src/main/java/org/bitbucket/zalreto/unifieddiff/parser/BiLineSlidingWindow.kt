package org.bitbucket.zalreto.unifieddiff.parser

/**
 * Window over the current line and the one after it; slide consumes the current line, peek does not.
 */
interface BiLineSlidingWindow {
    fun slide(): Pair<String, String?>
    fun peek(): Pair<String?, String?>
}
