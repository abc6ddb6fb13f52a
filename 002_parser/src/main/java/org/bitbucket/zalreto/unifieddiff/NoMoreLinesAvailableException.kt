package org.bitbucket.zalreto.unifieddiff

/**
 * Thrown when a line is asked for past the end of the diff source.
 */
class NoMoreLinesAvailableException : RuntimeException("No more lines available in the diff source")
