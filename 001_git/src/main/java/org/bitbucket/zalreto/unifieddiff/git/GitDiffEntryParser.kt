/*
 * Turns the header lines of one git diff section into a GitDiffEntry by building up a mutable
 * ParsedData. A "diff --git " line starts a fresh ParsedData, and each later header line updates
 * it according to its prefix. If the next line is absent or opens another section,
 * parsedHeaderLine builds a non-unified entry. Otherwise it returns null, and
 * parsedUnifiedDiffHunks later completes the same ParsedData with file names and hunks. The parser
 * holds state, so one instance works through one section at a time.
 */
package org.bitbucket.zalreto.unifieddiff.git

import org.bitbucket.zalreto.unifieddiff.Hunk
import org.bitbucket.zalreto.unifieddiff.parser.DiffEntryParser

/**
 * Path given on one side of the hunk section when that file does not exist there. It marks a
 * creation or deletion, not a name.
 */
private const val NON_EXISTENT_FILE = "/dev/null"

class GitDiffEntryParser : DiffEntryParser<GitDiffEntry>() {
    /**
     * The section currently being parsed. Only a header line assigns it, so a non-header line seen
     * first throws UninitializedPropertyAccessException.
     */
    private lateinit var parsedData: ParsedData

    override fun parsedHeaderLine(line: String, nextLine: String?): GitDiffEntry? {
        parseLine(line)
        return when {
            // An entry is built only when this section has no hunks. For example, a rename-only
            // section ends right after its "rename to" line.
            nextLine == null || matchesHeader(nextLine) -> parsedData.buildNonUnifiedDiffEntry()
            else -> null
        }
    }

    override fun parsedUnifiedDiffHunks(
        firstFileInfo: String,
        secondFileInfo: String,
        hunks: List<Hunk>
    ): GitDiffEntry {
        return parsedData.run {
            // A /dev/null first name marks a created file, and a /dev/null second name marks a
            // deleted one.
            if (firstFileInfo == NON_EXISTENT_FILE) {
                isCreated = true
            } else {
                // Removes the a/ prefix only if it is present, so a/src/X.kt becomes src/X.kt.
                // This overwrites any name taken from copy or rename lines.
                firstFileName = firstFileInfo.removePrefix("a/")
            }
            if (secondFileInfo == NON_EXISTENT_FILE) {
                isDeleted = true
            } else {
                secondFileName = secondFileInfo.removePrefix("b/")
            }
            buildUnifiedDiffEntry(hunks)
        }
    }

    private fun parseLine(line: String) {
        // A header line resets all state. Any other line matches at most one prefix below, and
        // lines that match none are ignored.
        if (matchesHeader(line)) {
            parsedData = ParsedData(parseJointFileNames(line))
        } else {
            parsedData.apply {
                when {
                    matchesOldMode(line) -> firstMode = parseMode(line)
                    matchesNewMode(line) -> secondMode = parseMode(line)
                    // A deleted file exists only on the old side, so the mode is stored as the
                    // first mode.
                    matchesDeletedFileMode(line) -> {
                        isDeleted = true
                        firstMode = parseMode(line)
                    }
                    // A new file exists only on the new side, so the mode is stored as the second
                    // mode.
                    matchesNewFileMode(line) -> {
                        isCreated = true
                        secondMode = parseMode(line)
                    }
                    matchesCopyFrom(line) -> {
                        isCopied = true
                        firstFileName = parseCopyFromName(line)
                    }
                    matchesCopyTo(line) -> {
                        isCopied = true
                        secondFileName = parseCopyToName(line)
                    }
                    matchesRenameFrom(line) -> {
                        isRenamed = true
                        firstFileName = parseRenameFromName(line)
                    }
                    matchesRenameTo(line) -> {
                        isRenamed = true
                        secondFileName = parseRenameToName(line)
                    }
                    matchesSimilarityIndex(line) -> similarityIndex = parsePercent(line)
                    matchesDissimilarityIndex(line) -> dissimilarityIndex = parsePercent(line)
                    matchesIndex(line) -> {
                        // e0eba..becb4 100644
                        val (oldIndex, newIndex, mode) = parseIndexAndMode(line)
                        firstIndex = oldIndex
                        secondIndex = newIndex
                        // A trailing mode on the index line sets both sides. Without one, modes
                        // set by other lines are kept.
                        if (mode != null) {
                            firstMode = mode
                            secondMode = mode
                        }
                    }
                }
            }
        }
    }

    private fun matchesHeader(line: String) = line.startsWith("diff --git ")
    private fun matchesOldMode(line: String) = line.startsWith("old mode ")
    private fun matchesNewMode(line: String) = line.startsWith("new mode ")
    private fun matchesDeletedFileMode(line: String) = line.startsWith("deleted file mode ")
    private fun matchesNewFileMode(line: String) = line.startsWith("new file mode ")
    private fun matchesCopyFrom(line: String) = line.startsWith("copy from ")
    private fun matchesCopyTo(line: String) = line.startsWith("copy to ")
    private fun matchesRenameFrom(line: String) = line.startsWith("rename from ")
    private fun matchesRenameTo(line: String) = line.startsWith("rename to ")
    private fun matchesSimilarityIndex(line: String) = line.startsWith("similarity index ")
    private fun matchesDissimilarityIndex(line: String) = line.startsWith("dissimilarity index ")
    private fun matchesIndex(line: String) = line.startsWith("index ")

    private fun parseJointFileNames(line: String): String = line.substring("diff --git ".length)
    /**
     * Parses the last six characters as a decimal Int, so "old mode 100755" gives 100755. A
     * non-numeric tail throws NumberFormatException.
     */
    private fun parseMode(line: String): Int = line.takeLast(6).toInt()
    private fun parseCopyFromName(line: String): String = line.substring("copy from ".length)
    private fun parseCopyToName(line: String): String = line.substring("copy to ".length)
    private fun parseRenameFromName(line: String): String = line.substring("rename from ".length)
    private fun parseRenameToName(line: String): String = line.substring("rename to ".length)
    private fun parsePercent(line: String): Short {
        // Scans back to the last space and parses the text after it without its % sign, so
        // "similarity index 87%" gives 87. If there is no space, the whole line is parsed.
        var index = line.lastIndex
        while (index >= 0 && line[index] != ' ') {
            index--
        }
        return (if (index >= 0) line.substring(index + 1) else line).removeSuffix("%").toShort()
    }

    /**
     * index e0eba..becb4 100644
     */
    private fun parseIndexAndMode(line: String): Triple<String, String, Int?> {
        // For "index e0eba..becb4 100644", dots is 11 and spaceAfterIndex is 18, which gives
        // e0eba, becb4 and 100644. If there is no space, indexOf returns -1, the new index runs to
        // the end of the line, and the mode is null.
        val dots = line.indexOf("..")
        val spaceAfterIndex = line.indexOf(' ', dots)
        return Triple(
            line.substring("index ".length, dots),
            line.substring(startIndex = dots + 2, endIndex = if (spaceAfterIndex > 0) spaceAfterIndex else line.length),
            if (spaceAfterIndex > 0) parseMode(line) else null
        )
    }
}
