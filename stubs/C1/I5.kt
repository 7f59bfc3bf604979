/*
 * Stand-in for the Kotlin standard library's one-element list helper, which reaches the codec
 * under an obfuscated name. It hands on to listOf.
 */
package C1

object I5 {
    /** Wraps [element] in a list of one; the codec reads it back as element 0. */
    fun <T> a(element: T): List<T> = listOf(element)
}
