/*
 * Lets the hosting activity take its title from the current fragment; title holds a string
 * resource id.
 */
package screens

interface ScreenInfo {
    val screenTag: String
    val title: Int
}
