/*
 * Holds the header fields parsed for one file's diff and builds either a non-unified or a unified
 * (with hunks) entry from them. Both builders resolve names and change type the same way, so the
 * flags and names should be set before either builder is called.
 */
package org.bitbucket.zalreto.unifieddiff.git

import org.bitbucket.zalreto.unifieddiff.Hunk

internal class ParsedData(val jointFileNames: String) {
    var firstFileName: String? = null; var secondFileName: String? = null
    var firstIndex: String? = null;    var secondIndex: String? = null
    var firstMode: Int? = null;        var secondMode: Int? = null
    var similarityIndex: Short? = null; var dissimilarityIndex: Short? = null

    var isCreated = false
    var isDeleted = false
    var isCopied = false
    var isRenamed = false

    private fun getFileNames() =
            if (firstFileName != null && secondFileName != null)
                Pair(firstFileName, secondFileName)
            else {
                // The joint names hold both paths of equal length; the second half is the "b/" path
                val half = jointFileNames.substring(jointFileNames.length/2+1)
                val fileName = half.removePrefix("b/")
                when {
                    isCreated -> Pair(null, fileName)
                    isDeleted -> Pair(fileName, null)
                    else      -> Pair(fileName, fileName)
                }
            }

    /**
     * The flags are checked in this order, so if several are set, created wins over copied,
     * renamed and deleted.
     */
    private fun getChangeType() = when {
        isCreated -> ChangeType.CREATE
        isCopied  -> ChangeType.COPY
        isRenamed -> ChangeType.RENAME
        isDeleted -> ChangeType.DELETE
        else      -> ChangeType.MODIFY
    }

    fun buildNonUnifiedDiffEntry(): GitNonUnifiedDiffEntry {
        val (firstName, secondName) = getFileNames()
        // A side with no name gets a null FileInfo, so a created entry has no first file and a
        // deleted one has no second.
        val firstFile = firstName?.let { FileInfo(it, firstMode, firstIndex) }
        val secondFile = secondName?.let { FileInfo(it, secondMode, secondIndex) }
        return GitNonUnifiedDiffEntry(firstFile, secondFile, getChangeType(), similarityIndex, dissimilarityIndex)
    }

    fun buildUnifiedDiffEntry(hunks: List<Hunk>): GitUnifiedDiffEntry {
        val (firstName, secondName) = getFileNames()
        val firstFile = firstName?.let { FileInfo(it, firstMode, firstIndex) }
        val secondFile = secondName?.let { FileInfo(it, secondMode, secondIndex) }
        return GitUnifiedDiffEntry(firstFile, secondFile, getChangeType(), similarityIndex, dissimilarityIndex, hunks)
    }
}
