package app.cache;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.Resource;

/**
 * An encoder for {@link Resource}s.
 *
 * @param <T> The type of the data contained by the {@link Resource}.
 */
public interface ResourceEncoder<T> extends FileEncoder<Resource<T>> {

  /**
   * Returns the encode strategy for the encoder.
   *
   * @param options The set of {@link Option}s that may contain options relevant to the
   *     encode.
   */
  EncodeStrategy getEncodeStrategy(Options options);
}
