/*
 * Base for every git diff entry. Both file names default to the matching FileInfo name, so a
 * missing side gives a null name.
 */
package org.bitbucket.zalreto.unifieddiff.git

import org.bitbucket.zalreto.unifieddiff.DiffEntry

sealed class GitDiffEntry(
    val firstFileInfo: FileInfo?,
    val secondFileInfo: FileInfo?,
    val changeType: ChangeType,
    val similarityIndex: Short?,
    val dissimilarityIndex: Short?,
    open override val firstFileName: String? = firstFileInfo?.name,
    open override val secondFileName: String? = secondFileInfo?.name
) : DiffEntry
