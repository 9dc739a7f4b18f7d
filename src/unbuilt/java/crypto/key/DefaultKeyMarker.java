/*
 * Declares an empty class implementing KeyMaterial that adds no members.
 */
package crypto.key;

public class DefaultKeyMarker implements KeyMaterial {
}
