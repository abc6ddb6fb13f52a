/*
 * Reads a git diff file named on the command line and prints each entry as soon as streamParse
 * yields it. For each entry it prints the change type, both sides, any similarity or dissimilarity
 * index and, for entries with hunks, each hunk's 0-based ranges and lines. Malformed input stops
 * the loop, and the entries before it stay printed.
 */
package org.bitbucket.zalreto.unifieddiff.example

import java.io.File

import org.bitbucket.zalreto.unifieddiff.DiffSource
import org.bitbucket.zalreto.unifieddiff.Line
import org.bitbucket.zalreto.unifieddiff.git.FileInfo
import org.bitbucket.zalreto.unifieddiff.git.GitUnifiedDiffEntry
import org.bitbucket.zalreto.unifieddiff.git.GitUnifiedDiffParser

/**
 * Prints each entry of the git diff file named by the first argument, as the parser reads it.
 */
fun main(args: Array<String>) {
    File(args[0]).bufferedReader().use { reader ->
        try {
            // Entries are parsed lazily during forEach, so faults raised mid-file are caught below
            // after the earlier entries are printed.
            GitUnifiedDiffParser().streamParse(DiffSource(reader::readLine)).forEach { entry ->
                println(entry.changeType)
                println("  first:  ${describe(entry.firstFileInfo)}")
                println("  second: ${describe(entry.secondFileInfo)}")
                entry.similarityIndex?.let { println("  similarity index $it%") }
                entry.dissimilarityIndex?.let { println("  dissimilarity index $it%") }
                if (entry is GitUnifiedDiffEntry) {
                    for (hunk in entry.hunks) {
                        println("  hunk ${hunk.firstFileRange} -> ${hunk.secondFileRange} ${hunk.context.orEmpty()}")
                        for (line in hunk.lines) {
                            val prefix = when (line.type) {
                                Line.Type.REMOVED -> "-"
                                Line.Type.ADDED -> "+"
                                // Prefixes are rebuilt from the line type, since content holds the
                                // text without them.
                                Line.Type.COMMON -> " "
                            }
                            println("    $prefix${line.content}${if (line.incomplete) "  [no newline at end]" else ""}")
                        }
                    }
                }
            }
        } catch (e: RuntimeException) {
            println("error: ${e.message}")
        }
    }
}

/**
 * Gives "absent" for a side with no FileInfo; mode and index print as null when the entry has
 * none, as with renames.
 */
private fun describe(file: FileInfo?): String =
        file?.let { "${it.name}, mode ${it.mode}, index ${it.index}" } ?: "absent"
