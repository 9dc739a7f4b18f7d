/*
 * Looks up a resource encoder by class from an ordered list of entries, holding the instance lock
 * for each lookup.
 */
package image.codec.registry;

import java.util.ArrayList;
import java.util.List;

import app.cache.ResourceEncoder;

public class EncoderRegistry {
  public final List<Entry<?>> encoders = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public synchronized <Z> ResourceEncoder<Z> getEncoder(Class<Z> resourceClass) {
    int size = encoders.size();
    for (int i = 0; i < size; i++) {
      Entry<?> entry = encoders.get(i);
      // Matches any entry whose class is the same as or a supertype of the requested one, and the
      // first in list order wins; null is returned if none match.
      if (entry.dataClass.isAssignableFrom(resourceClass)) {
        return (ResourceEncoder<Z>) entry.encoder;
      }
    }

    return null;
  }

  public static final class Entry<T> {
    public final Class<T> dataClass;
    public final ResourceEncoder<T> encoder;

    public Entry(Class<T> dataClass,

        ResourceEncoder<T> encoder ) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }
  }
}
