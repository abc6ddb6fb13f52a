/*
 * Git diff entry for a section with no hunks, such as a pure rename or mode change. Only this
 * module can construct it.
 */
package org.bitbucket.zalreto.unifieddiff.git

class GitNonUnifiedDiffEntry internal constructor(
    firstFileInfo: FileInfo?,
    secondFileInfo: FileInfo?,
    changeType: ChangeType,
    similarityIndex: Short?,
    dissimilarityIndex: Short?
) : GitDiffEntry(
    firstFileInfo,
    secondFileInfo,
    changeType,
    similarityIndex,
    dissimilarityIndex
)
