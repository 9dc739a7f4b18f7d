/*
 * Index-based iterator over a CompactMap whose output wraps each index in an IndexEntry tied to
 * that map.
 */
package app.codec;

public final class ValueIterator extends IndexIterator {
  public final CompactMap source;

  public ValueIterator(CompactMap inherited) {
    super(inherited);
    source = inherited;
  }

  @Override
  public final Object output(int index) {

    return new IndexEntry(source, index);
  }
}
