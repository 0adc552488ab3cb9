/*
 * Stands in for n4.h_2, the Kotlin standard library's String.take under an R8-renamed name.
 */
package n4

object h_2 {
    @JvmStatic
    fun G0(n: Int, s: String) = s.take(n)
}
