/*
 * Holds one side of a diff: its file name, plus an optional mode and index.
 */
package org.bitbucket.zalreto.unifieddiff.git

data class FileInfo(
    val name: String,
    val mode: Int?,
    val index: String?
)
