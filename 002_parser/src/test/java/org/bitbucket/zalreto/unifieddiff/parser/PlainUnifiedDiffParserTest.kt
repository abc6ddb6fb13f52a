/*
 * Shows that UnifiedDiffParserBase can be driven by a caller's own DiffEntryParser to read plain
 * `diff -u` output, where an entry starts at "---" with no header line before it. The parse helper
 * feeds its string arguments as a DiffSource. The tests then check hunk ranges and contexts, blank
 * lines between entries, and which exception class each kind of malformed input raises. They use
 * assertThrowsExactly, so a subclass of the expected exception would not pass.
 */
package org.bitbucket.zalreto.unifieddiff.parser

import org.bitbucket.zalreto.unifieddiff.DiffSource
import org.bitbucket.zalreto.unifieddiff.Hunk
import org.bitbucket.zalreto.unifieddiff.Line
import org.bitbucket.zalreto.unifieddiff.Line.Type.ADDED
import org.bitbucket.zalreto.unifieddiff.Line.Type.COMMON
import org.bitbucket.zalreto.unifieddiff.Line.Type.REMOVED
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryException
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryHunkException
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryHunkLinesException
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryHunkRangeDeclarationException
import org.bitbucket.zalreto.unifieddiff.UnifiedDiffEntry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrowsExactly
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * A caller's entry for plain `diff -u` output.
 */
private data class PlainDiffEntry(
    override val firstFileName: String?,
    override val secondFileName: String?,
    override val hunks: List<Hunk>
) : UnifiedDiffEntry

/**
 * A caller's parser for plain `diff -u` output: no header before "---", and a timestamp after a tab.
 */
private class PlainDiffEntryParser : DiffEntryParser<PlainDiffEntry>() {
    /**
     * Returns null for every line; with it, entries start directly at "---" in the tests below.
     */
    override fun parsedHeaderLine(line: String, nextLine: String?): PlainDiffEntry? = null

    /**
     * Gets the text after "---" and "+++"; cutting at the first tab drops the timestamp, so
     * "one.txt<tab>timestamp" becomes "one.txt", while a name with no tab, such as "a", is kept
     * whole.
     */
    override fun parsedUnifiedDiffHunks(firstFileInfo: String, secondFileInfo: String, hunks: List<Hunk>) =
        PlainDiffEntry(firstFileInfo.substringBefore('\t'), secondFileInfo.substringBefore('\t'), hunks)
}

class PlainUnifiedDiffParserTest {

    /**
     * Each call hands out the next argument, and null once they run out, which marks the end of
     * the diff.
     */
    private fun parse(vararg lines: String): List<PlainDiffEntry> {
        val iterator = lines.iterator()
        return UnifiedDiffParserBase(PlainDiffEntryParser())
            .parse(DiffSource { if (iterator.hasNext()) iterator.next() else null })
    }

    @Test
    fun `a caller's own entry parser reads plain diff -u output`() {
        val entries = parse(
            "--- one.txt\t2026-12-17 10:00:00.000000000 +0000",
            "+++ two.txt\t2026-12-17 10:05:00.000000000 +0000",
            "@@ -1,3 +1,3 @@",
            " one",
            "-two",
            "+2",
            " three")
        val lines = listOf(Line(COMMON, "one", false), Line(REMOVED, "two", false), Line(ADDED, "2", false), Line(COMMON, "three", false))
        // -1,3 +1,3 gives 0..2 on both sides, and each hunk line loses its prefix character.
        assertEquals(listOf(PlainDiffEntry("one.txt", "two.txt", listOf(Hunk(0..2, 0..2, lines, null)))), entries)
    }

    @Test
    fun `several hunks make one entry and blank lines separate entries`() {
        val entries = parse(
            "--- a", "+++ b", "@@ -1 +1 @@", "-x", "+y", "@@ -5 +5 @@ fun z", " z",
            "", "",
            "--- c", "+++ d", "@@ -1 +1 @@", " w")
        // Two hunks under one "---"/"+++" pair stay in one entry; the two blank lines end it, so
        // the next "---" starts a second entry.
        assertEquals(listOf(Pair(2, "b"), Pair(1, "d")), entries.map { Pair(it.hunks.size, it.secondFileName) })
        // -5 with no count is one line at 0-based index 4, so 4..4.
        assertEquals(Hunk(4..4, 4..4, listOf(Line(COMMON, "z", false)), "fun z"), entries[0].hunks[1])
        val zeroContext = parse("--- a", "+++ b", "@@ -2,0 +3 @@", "+x", "@@ -4 +4,0 @@", "-y")
        // A zero count keeps the position but empties the range: -2,0 gives 1..0 and +4,0 gives
        // 3..2, while +3 and -4 give 2..2 and 3..3.
        assertEquals(listOf(Pair(1..0, 2..2), Pair(3..3, 3..2)), zeroContext[0].hunks.map { Pair(it.firstFileRange, it.secondFileRange) })
    }

    @Test
    fun `malformed input is refused`() {
        assertThrowsExactly(MalformedDiffEntryHunkLinesException::class.java) {
            // The header declares one line per side, so the third line, " z", exceeds both counts.
            parse("--- a", "+++ b", "@@ -1 +1 @@", "-x", "+y", " z")
        }
        assertThrowsExactly(MalformedDiffEntryHunkLinesException::class.java) {
            // Here the hunk ends after one line where the header declares two per side.
            parse("--- a", "+++ b", "@@ -1,2 +1,2 @@", " x")
        }
        assertThrowsExactly(MalformedDiffEntryHunkRangeDeclarationException::class.java) {
            // A start of 0 with a count of 3 is refused as a range declaration.
            parse("--- a", "+++ b", "@@ -0,3 +1 @@", " x")
        }
        assertThrowsExactly(MalformedDiffEntryHunkException::class.java) {
            // Right after "+++", a line that is neither a hunk header nor a hunk line is reported
            // as a hunk fault.
            parse("--- a", "+++ b", "x")
        }
        assertThrowsExactly(MalformedDiffEntryException::class.java) {
            // "+++" before "---" is refused at the entry level, not as a hunk fault.
            parse("+++ b", "--- a", "@@ -1 +1 @@", " x")
        }
        // An empty source raises IllegalArgumentException instead of returning an empty list.
        assertThrows<IllegalArgumentException> { parse() }
    }

    @Test
    fun `an entry cut short or with foreign lines is refused`() {
        assertThrowsExactly(MalformedDiffEntryHunkLinesException::class.java) {
            // Inside a hunk, a line without a "-", "+" or " " prefix is a hunk-lines fault.
            parse("--- a", "+++ b", "@@ -1 +1 @@", "x")
        }
        // A missing "+++" line is an entry fault even when a hunk header follows.
        assertThrowsExactly(MalformedDiffEntryException::class.java) { parse("--- a", "@@ -1 +1 @@") }
        // So is a source that ends right after "---".
        assertThrowsExactly(MalformedDiffEntryException::class.java) { parse("--- a") }
        // A line that cannot start an entry is refused as well.
        assertThrowsExactly(MalformedDiffEntryException::class.java) { parse("Only in a: x") }
    }
}
