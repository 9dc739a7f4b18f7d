/*
 * Declares an empty final class with no state or behavior.
 */
package app.encoding;

public final class EmptyStub {}
