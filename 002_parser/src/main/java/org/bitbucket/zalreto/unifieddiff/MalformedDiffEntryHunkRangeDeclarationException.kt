package org.bitbucket.zalreto.unifieddiff

/**
 * Thrown when a hunk header declares an impossible range.
 */
class MalformedDiffEntryHunkRangeDeclarationException(message: String) : MalformedDiffEntryHunkException(message)
