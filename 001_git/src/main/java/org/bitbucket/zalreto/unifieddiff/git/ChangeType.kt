/*
 * Enumerates the five kinds of change one git diff entry records.
 */
package org.bitbucket.zalreto.unifieddiff.git

enum class ChangeType {
    CREATE,
    COPY,
    MODIFY,
    RENAME,
    DELETE
}
