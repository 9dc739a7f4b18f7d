package app.cache;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * A transformation of a given {@link Resource}.
 *
 * @param <T> The type of the data contained in the {@link Resource}.
 */
public interface ResourceTransformation<T> extends Key {

  /**
   * Returns the transformed resource.
   *
   * @param context A Context.
   * @param resource The resource to transform.
   * @param desiredWidth The ideal width of the transformed resource.
   * @param desiredHeight The ideal height of the transformed resource.
   */
  Resource<T> transform(
      Context context,
      Resource<T> resource,
      int desiredWidth,
      int desiredHeight);
}
