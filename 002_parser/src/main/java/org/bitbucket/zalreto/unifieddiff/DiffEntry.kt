package org.bitbucket.zalreto.unifieddiff

/**
 * One entry of a diff, naming the file on each side; a side that does not exist has no name.
 */
interface DiffEntry {
    val firstFileName: String?
    val secondFileName: String?
}
