package org.bitbucket.zalreto.unifieddiff

/**
 * Entry whose changes come as hunks.
 */
interface UnifiedDiffEntry : DiffEntry {
    val hunks: List<Hunk>
}
