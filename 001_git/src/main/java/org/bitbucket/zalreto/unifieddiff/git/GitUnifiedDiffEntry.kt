/*
 * Git diff entry for a section that carried hunks. It adds them to the shared git fields and
 * fulfils UnifiedDiffEntry, and its internal constructor limits creation to this module.
 */
package org.bitbucket.zalreto.unifieddiff.git

import org.bitbucket.zalreto.unifieddiff.Hunk
import org.bitbucket.zalreto.unifieddiff.UnifiedDiffEntry

class GitUnifiedDiffEntry internal constructor(
    firstFileInfo: FileInfo?,
    secondFileInfo: FileInfo?,
    changeType: ChangeType,
    similarityIndex: Short?,
    dissimilarityIndex: Short?,
    override val hunks: List<Hunk>
) : GitDiffEntry(
    firstFileInfo,
    secondFileInfo,
    changeType,
    similarityIndex,
    dissimilarityIndex
),
    UnifiedDiffEntry
