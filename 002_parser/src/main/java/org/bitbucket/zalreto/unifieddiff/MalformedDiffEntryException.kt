package org.bitbucket.zalreto.unifieddiff

/**
 * Thrown when an entry does not follow the diff format; the other malformed-input faults extend it.
 */
open class MalformedDiffEntryException(message: String) : RuntimeException(message)
