package org.bitbucket.zalreto.unifieddiff

/**
 * Input of a parse: gives one line per call and null at the end, e.g. a BufferedReader's readLine.
 */
class DiffSource(val lineSupplier: () -> String?)
