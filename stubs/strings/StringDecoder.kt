// Stand-in for the string decoder: decodes nothing.
package strings

object StringDecoder {
    fun decode(id: Long) = ""
}
