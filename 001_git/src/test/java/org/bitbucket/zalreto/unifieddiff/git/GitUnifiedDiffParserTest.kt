/*
 * Checks that GitUnifiedDiffParser turns git diff output into one entry per "diff --git" line.
 * Entries with hunks come back as GitUnifiedDiffEntry, and header-only ones (rename, copy, mode
 * change) as GitNonUnifiedDiffEntry, each with a change type and a FileInfo per side. A second
 * test checks that streamParse yields entries lazily, so an entry already read is returned before
 * a malformed one after it throws. Both tests feed their text through the source helper.
 */
package org.bitbucket.zalreto.unifieddiff.git

import org.bitbucket.zalreto.unifieddiff.DiffSource
import org.bitbucket.zalreto.unifieddiff.Hunk
import org.bitbucket.zalreto.unifieddiff.Line
import org.bitbucket.zalreto.unifieddiff.Line.Type.ADDED
import org.bitbucket.zalreto.unifieddiff.Line.Type.COMMON
import org.bitbucket.zalreto.unifieddiff.Line.Type.REMOVED
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class GitUnifiedDiffParserTest {

    /**
     * trimIndent drops the raw string's common indent and its first and last blank lines, so the
     * diff starts at column 0; the bound readLine returns null after the last line, which ends the
     * source.
     */
    private fun source(text: String) = DiffSource(text.trimIndent().reader().buffered()::readLine)

    @Test
    fun `parses every kind of git diff entry`() {
        val entries = GitUnifiedDiffParser().parse(source("""
            diff --git a/src/x.kt b/src/x.kt
            index e0eba..becb4 100644
            --- a/src/x.kt
            +++ b/src/x.kt
            @@ -3,4 +3,5 @@ fun x
             a
            -b
            +c
            +d
             e
             f
            diff --git a/new.txt b/new.txt
            new file mode 100644
            index 0000000..3e75765
            --- /dev/null
            +++ b/new.txt
            @@ -0,0 +1 @@
            +new
            diff --git a/gone.txt b/gone.txt
            deleted file mode 100755
            index c4352f8..0000000
            --- a/gone.txt
            +++ /dev/null
            @@ -1 +0,0 @@
            -gone
            diff --git a/old.txt b/moved.txt
            similarity index 100%
            rename from old.txt
            rename to moved.txt
            diff --git a/src.txt b/copy.txt
            similarity index 100%
            copy from src.txt
            copy to copy.txt
            diff --git a/run.sh b/run.sh
            old mode 100644
            new mode 100755
            diff --git a/nonl.txt b/nonl.txt
            index 0a207c0..817f660 100644
            --- a/nonl.txt
            +++ b/nonl.txt
            @@ -1 +1 @@
            -b
            \ No newline at end of file
            +c
        """))
        // Seven "diff --git" headers give seven entries; header-only entries such as the rename
        // count even though they have no hunks.
        assertEquals(7, entries.size)

        val modified = entries[0] as GitUnifiedDiffEntry
        assertEquals(ChangeType.MODIFY, modified.changeType)
        // Mode 100644 is kept as the decimal number written in the index line, and each side takes
        // the hash on its side of "..": e0eba for the first file, becb4 for the second.
        assertEquals(FileInfo("src/x.kt", 100644, "e0eba"), modified.firstFileInfo)
        assertEquals(FileInfo("src/x.kt", 100644, "becb4"), modified.secondFileInfo)
        val lines = listOf(
            Line(COMMON, "a", false), Line(REMOVED, "b", false), Line(ADDED, "c", false),
            Line(ADDED, "d", false), Line(COMMON, "e", false), Line(COMMON, "f", false))
        // The header gives a 1-based start and a count, stored as 0-based inclusive ranges: -3,4
        // gives 2..(2+4-1) = 2..5 and +3,5 gives 2..6. The text after the closing "@@" becomes the
        // context.
        assertEquals(listOf(Hunk(2..5, 2..6, lines, "fun x")), modified.hunks)

        val created = entries[1] as GitUnifiedDiffEntry
        assertEquals(ChangeType.CREATE, created.changeType)
        // A /dev/null side yields no FileInfo, so a created file has only a second side.
        assertNull(created.firstFileInfo)
        assertEquals(FileInfo("new.txt", 100644, "3e75765"), created.secondFileInfo)
        // -0,0 is an empty first range, and +1 with no count means one line, so 0..0; no text
        // after "@@" gives a null context.
        assertEquals(Hunk(IntRange.EMPTY, 0..0, listOf(Line(ADDED, "new", false)), null), created.hunks.single())

        val deleted = entries[2] as GitUnifiedDiffEntry
        assertEquals(ChangeType.DELETE, deleted.changeType)
        assertEquals(FileInfo("gone.txt", 100755, "c4352f8"), deleted.firstFileInfo)
        assertNull(deleted.secondFileInfo)

        val renamed = entries[3] as GitNonUnifiedDiffEntry
        assertEquals(ChangeType.RENAME, renamed.changeType)
        // Rename entries have no index line, so mode and index stay null on both sides.
        assertEquals(FileInfo("old.txt", null, null), renamed.firstFileInfo)
        assertEquals(FileInfo("moved.txt", null, null), renamed.secondFileInfo)
        // "similarity index 100%" becomes the Short value 100.
        assertEquals(100.toShort(), renamed.similarityIndex)

        val copied = entries[4] as GitNonUnifiedDiffEntry
        assertEquals(ChangeType.COPY, copied.changeType)
        assertEquals(Pair("src.txt", "copy.txt"), Pair(copied.firstFileName, copied.secondFileName))

        val modeChanged = entries[5] as GitNonUnifiedDiffEntry
        assertEquals(ChangeType.MODIFY, modeChanged.changeType)
        // With no index line, "old mode" and "new mode" give each side its mode while the index
        // stays null.
        assertEquals(FileInfo("run.sh", 100644, null), modeChanged.firstFileInfo)
        assertEquals(FileInfo("run.sh", 100755, null), modeChanged.secondFileInfo)

        val noNewline = (entries[6] as GitUnifiedDiffEntry).hunks.single().lines
        // The backslash line is not a hunk line of its own; it marks the line before it, b, as
        // incomplete, and c after it stays complete.
        assertEquals(listOf(Line(REMOVED, "b", true), Line(ADDED, "c", false)), noNewline)
    }

    @Test
    fun `streamParse yields an entry before the malformed one after it is read`() {
        val entries = GitUnifiedDiffParser().streamParse(source("""
            diff --git a/run.sh b/run.sh
            old mode 100644
            new mode 100755
            diff --git a/x b/x
            +++ b/x
            --- a/x
        """)).iterator()
        // The mode-change entry is complete at the next "diff --git" line, so it is returned
        // before the second entry, whose "+++" comes before "---", is parsed.
        assertEquals(FileInfo("run.sh", 100755, null), entries.next().secondFileInfo)
        // The second entry fails only now, when it is asked for, with the base malformed-entry
        // exception.
        assertThrows<MalformedDiffEntryException> { entries.next() }
    }
}
