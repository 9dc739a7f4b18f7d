/*
 * Generic one-method interface turning an F into a T; it is a separate type from the datatransport
 * Transformer.
 */
package app.codec;

public interface Transformer<F, T> {
    T transform(F data);
}
