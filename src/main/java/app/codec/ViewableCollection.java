/*
 * Collection that can also present its elements as a Set through asSet.
 */
package app.codec;

import java.util.Collection;
import java.util.Set;

public interface ViewableCollection<E> extends Collection<E> {
  Set<E> asSet();
}
