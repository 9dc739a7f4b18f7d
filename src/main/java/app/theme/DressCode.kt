/*
 * Pairs an optional name with an integer theme id.
 */
package app.theme

data class DressCode(
    val name: String?,
    val themeId: Int
)
