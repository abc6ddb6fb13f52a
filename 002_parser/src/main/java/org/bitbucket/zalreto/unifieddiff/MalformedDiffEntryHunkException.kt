package org.bitbucket.zalreto.unifieddiff

/**
 * Thrown when a hunk of an entry is malformed.
 */
open class MalformedDiffEntryHunkException(message: String) : MalformedDiffEntryException(message)
