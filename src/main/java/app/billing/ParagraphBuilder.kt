/*
 * Fills an XML node with one "p" element per string, in the order headline, footer, then each
 * entry of lines.
 */
package app.billing

import org.redundent.kotlin.xml.Node

class ParagraphBuilder(
    private val headline: String,
    private val footer: String,
    private val lines: List<String>,
) : (Node) -> Unit {
    override fun invoke(block: Node) {
        with(block) {
            for (line in listOf(headline, footer, *lines.toTypedArray())) {
                "p" { -line }
            }
        }
    }
}
