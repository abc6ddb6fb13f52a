package org.bitbucket.zalreto.unifieddiff

/**
 * Parses a whole diff source into its entries.
 */
interface UnifiedDiffParser<out T : DiffEntry> {
    fun parse(source: DiffSource): List<T>
}
