package org.bitbucket.zalreto.unifieddiff

/**
 * One hunk: 0-based inclusive line ranges of both files, its lines and the text after the second "@@".
 */
data class Hunk(
    val firstFileRange: IntRange,
    val secondFileRange: IntRange,
    val lines: List<Line>,
    val context: String?
)
