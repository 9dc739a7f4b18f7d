package app.cache;

import engine.LoadedResource;

/**
 * An encoder for {@link LoadedResource}s.
 *
 * @param <T> The type of the data contained by the {@link LoadedResource}.
 */
public interface ResourceEncoder<T> extends FileEncoder<LoadedResource<T>> {

  /**
   * Returns the encode strategy for the encoder.
   *
   * @param options The set of {@link Option}s that may contain options relevant to the
   *     encode.
   */
  com.bumptech.glide.load.c_2 getEncodeStrategy(Options options);
}
