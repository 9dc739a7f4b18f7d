/*
 * Immutable holder for a single string, set once by the constructor.
 */
package app.text;

public class TextValue {
  public final String text;

  public TextValue(String str) {
    this.text = str;
  }
}
