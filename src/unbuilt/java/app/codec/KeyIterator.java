/*
 * Walks a CompactMap by index, and output returns the key at each index when kind is 0 and the
 * value for any other kind.
 */
package app.codec;

public final class KeyIterator extends IndexIterator {
  /** Selects which accessor of the map {@link #output} uses. */
  public final int kind;
  public final CompactMap source;

  public KeyIterator(CompactMap inherited, int kind) {
    super(inherited);
    this.kind = kind;
    source = inherited;
  }

  @Override
  public final Object output(int index) {
    switch (kind) {
        case 0:
          return CompactMap.keyAt(source, index);
        default:
          return CompactMap.valueAt(source, index);
    }
  }
}
