package app.billing

// wraps the given text in an HTML paragraph
object ParagraphWrapper : (String) -> String {
    /**
     * Body is inserted unchanged, so "Hi" becomes "<p>Hi</p>" and any markup in it passes through.
     */
    override fun invoke(body: String) = "<p>$body</p>"
}
