package app.sections

// Identifiable interface that every item in a sectioned list must implement
interface Identifiable {
    // Return a unique identity value to identify these items
    val identity: String
}
