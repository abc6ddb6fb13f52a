package org.bitbucket.zalreto.unifieddiff

/**
 * One hunk line without its type prefix; incomplete when "\ No newline at end of file" follows it.
 */
data class Line(
    val type: Type,
    val content: String,
    val incomplete: Boolean
) {
    /**
     * Kind of a hunk line, given by its first character: "-", "+" or " ".
     */
    enum class Type {
        REMOVED,
        ADDED,
        COMMON
    }
}
