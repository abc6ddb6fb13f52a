/*
 * Parses one hunk by reading the @@ header into two zero-based line ranges plus optional context
 * text, then consuming prefixed lines until the removed-plus-common and added-plus-common counts
 * equal the declared lengths. Each line's type comes from its first character. A following
 * backslash line marks the line before it as incomplete and is consumed along with it. The hunk is
 * rejected if either count overshoots, if input ends before the counts are met, or if another hunk
 * line follows a completed hunk.
 */
package org.bitbucket.zalreto.unifieddiff.parser

import java.util.Arrays
import java.util.Collections

import org.bitbucket.zalreto.unifieddiff.Hunk
import org.bitbucket.zalreto.unifieddiff.Line
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryHunkException
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryHunkLinesException
import org.bitbucket.zalreto.unifieddiff.MalformedDiffEntryHunkRangeDeclarationException

internal object DiffEntryHunkParser : DiffEntityParser<Hunk> {

    /**
     * Groups are first start, optional first length, second start, optional second length, and
     * optional context after the closing @@; for "@@ -3,2 +3 @@ foo" they are 3, 2, 3, empty and
     * foo.
     */
    private val rangeRegex =
            """^@@ -(\d+)(?:,(\d+))? \+(\d+)(?:,(\d+))? @@(?: (.*))?$""".toRegex()

    override fun parse(biLineSlidingWindow: BiLineSlidingWindow): Hunk {
        // Consumes the header line; if it does not match the range pattern, parseRangeDeclaration
        // throws.
        val (hunkHeader) = biLineSlidingWindow.slide()
        val (firstFileRange, secondFileRange, context) = parseRangeDeclaration(hunkHeader)

        val lines = mutableListOf<Line>()

        var firstFileLineCount = 0
        var secondFileLineCount = 0

        /**
         * @return `true` if hunk is complete
         */
        fun addLine(line: Line): Boolean {
            // Counts each line against the header lengths and throws as soon as either side
            // overshoots, so a finished hunk has exactly the declared counts.
            when (line.type) {
                Line.Type.REMOVED -> firstFileLineCount++
                Line.Type.ADDED -> secondFileLineCount++
                Line.Type.COMMON -> {
                    firstFileLineCount++
                    secondFileLineCount++
                }
            }
            if (firstFileLineCount > firstFileRange.length) {
                throw MalformedDiffEntryHunkLinesException("Got more lines for the first file than declared in the hunk header")
            }
            if (secondFileLineCount > secondFileRange.length) {
                throw MalformedDiffEntryHunkLinesException("Got more lines for the second file than declared in the hunk header")
            }
            lines += line
            // For header -1,3 +1,2 this becomes true after two common lines and one removed line.
            return firstFileLineCount == firstFileRange.length && secondFileLineCount == secondFileRange.length
        }

        while (true) {
            var (line, nextLine) = biLineSlidingWindow.slide()

            val diffLine = parseLine(line, nextLine)

            // When the line after this one is a backslash marker, slide once more so the marker is
            // consumed; the look-ahead then becomes the line after the marker.
            if (diffLine.incomplete) {
                nextLine = biLineSlidingWindow.slide().second
            }
            val finishedHunk = addLine(diffLine)

            if (finishedHunk) {
                // A line starting with -, + or a space right after a complete hunk means the
                // header undercounted, while any other line, such as the next @@ header, ends the
                // hunk normally.
                if (nextLine?.let { it.matchesRemoved() || it.matchesAdded() || it.matchesCommon() } == true) {
                    throw MalformedDiffEntryHunkLinesException("Expected end of hunk but found more hunk lines")
                }
                // The list is copied before wrapping, so the hunk does not share the mutable
                // buffer.
                return Hunk(firstFileRange, secondFileRange, Collections.unmodifiableList(lines.toList()), context)
            }

            // Input ending before the declared counts are met falls through to the exception
            // below.
            if (nextLine == null) {
                break
            }
        }

        throw MalformedDiffEntryHunkLinesException("Expected more hunk lines but reached end of input")
    }

    /**
     * Lets callers test whether a line starts another hunk without consuming it.
     */
    internal fun canParseStartingFrom(line: String): Boolean {
        return line.matchesRangeDeclaration()
    }

    private fun parseRangeDeclaration(line: String): Triple<IntRange, IntRange, String?> {
        val (fp, fl, sp, sl, context) = rangeRegex.matchEntire(line)?.destructured
                ?: throw MalformedDiffEntryHunkException("Expected hunk range declaration, got: '$line'")

        // The regex guarantees digits, but toIntOrNull still gives null when the digit run exceeds
        // the Int range.
        val firstPos: Int = fp.toIntOrNull() ?: throw MalformedDiffEntryHunkRangeDeclarationException("Expected first file range start declaration, got: '$fp'")
        // A missing length group arrives as an empty string, so the default length of 1 applies,
        // as in "-5" meaning one line.
        val firstLength: Int = fl.toIntOrNull() ?: 1
        val firstRange: IntRange = rangeFromStartAndLength(firstPos, firstLength)

        val secondPos: Int = sp.toIntOrNull() ?: throw MalformedDiffEntryHunkRangeDeclarationException("Expected second file range start declaration, got: '$sp'")
        val secondLength: Int = sl.toIntOrNull() ?: 1
        val secondRange: IntRange = rangeFromStartAndLength(secondPos, secondLength)

        // An absent context group and a blank context both become null.
        val maybeContext: String? = if (context.isBlank()) null else context

        return Triple(firstRange, secondRange, maybeContext)
    }

    private fun rangeFromStartAndLength(start: Int, length: Int): IntRange {
        if (start < 0) {
            throw MalformedDiffEntryHunkRangeDeclarationException("Range start must be a non-negative number")
        }
        if (length < 0) {
            throw MalformedDiffEntryHunkRangeDeclarationException("Range length must be a non-negative number")
        }
        // Start 0 is the form used for an empty side, such as "-0,0". It must pair with length 0,
        // while any other start may have length 0 too, as in "-2,0", which gives an empty range.
        if (start == 0 && length != 0) {
            throw MalformedDiffEntryHunkRangeDeclarationException(
                    "Range declaration from $start should have zero length, got length of $length lines")
        }
        return if (start == 0) {
            // IntRange.EMPTY has length 0 under the length extension below.
            IntRange.EMPTY
        } else {
            // Converts the one-based start into a zero-based inclusive range: start 3 with length
            // 2 gives 2..3, and start 2 with length 0 gives 1..0, which has length 0.
            IntRange(start - 1, start - 2 + length)
        }
    }

    private fun parseLine(line: String, nextLine: String?): Line {
        // A line with none of the three prefixes, including an empty line, is rejected by the else
        // branch.
        val type = when {
            line.matchesRemoved() -> Line.Type.REMOVED
            line.matchesAdded() -> Line.Type.ADDED
            line.matchesCommon() -> Line.Type.COMMON
            else -> throw MalformedDiffEntryHunkLinesException("Expected one of ${Arrays.toString(Line.Type.values())} hunk line, got '$line'")
        }
        // The incomplete flag belongs to this line when the following line starts with a
        // backslash; at end of input it is false.
        val incomplete = nextLine?.matchesIncomplete() ?: false
        return Line(type, line.stripTypePrefix(), incomplete)
    }

    /**
     * Counts the elements of the range, so an empty range such as 1..0 gives 0.
     */
    private val IntRange.length: Int
        get() = endInclusive - start + 1

    private fun String.matchesRangeDeclaration(): Boolean {
        return rangeRegex.matches(this)
    }

    private fun String.matchesRemoved(): Boolean {
        return startsWith("-")
    }

    private fun String.matchesAdded(): Boolean {
        return startsWith("+")
    }

    private fun String.matchesCommon(): Boolean {
        return startsWith(" ")
    }

    private fun String.matchesIncomplete(): Boolean {
        return startsWith("\\")
    }

    private fun String.stripTypePrefix(): String {
        // prefix takes one character
        return substring(1)
    }
}
