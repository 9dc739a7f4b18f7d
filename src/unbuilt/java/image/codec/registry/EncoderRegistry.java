package image.codec.registry;

import java.util.ArrayList;
import java.util.List;

import app.cache.e_2;

public class EncoderRegistry {
  public final List<Entry<?>> encoders = new ArrayList<>();

  /**
   * The cast holds because the returned entry's class is a supertype of Z.
   */
  @SuppressWarnings("unchecked")
  public synchronized <Z> e_2<Z> getEncoder(Class<Z> resourceClass) {
    int size = encoders.size();
    // The first entry whose class is a supertype of the resource class wins, so registration order
    // decides the result.
    for (int i = 0; i < size; i++) {
      Entry<?> entry = encoders.get(i);
      if (entry.dataClass.isAssignableFrom(resourceClass)) {
        return (e_2<Z>) entry.encoder;
      }
    }

    // Null when no registered entry matches.
    return null;
  }

  public static final class Entry<T> {
    public final Class<T> dataClass;
    public final e_2<T> encoder;

    public Entry(Class<T> dataClass,

        e_2<T> encoder ) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }
  }
}
