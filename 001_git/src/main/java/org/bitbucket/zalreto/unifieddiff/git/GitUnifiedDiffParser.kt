/*
 * Plugs a fresh git header parser into the generic unified diff parser.
 */
package org.bitbucket.zalreto.unifieddiff.git

import org.bitbucket.zalreto.unifieddiff.parser.UnifiedDiffParserBase

class GitUnifiedDiffParser : UnifiedDiffParserBase<GitDiffEntry>(GitDiffEntryParser())
