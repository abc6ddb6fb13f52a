package org.bitbucket.zalreto.unifieddiff

/**
 * Thrown when a hunk's lines are not valid hunk lines or do not match the counts its header declares.
 */
class MalformedDiffEntryHunkLinesException(message: String) : MalformedDiffEntryHunkException(message)
