package app.cache;

import android.content.Context;

import engine.LoadedResource;

/**
 * A transformation of a given {@link LoadedResource}.
 *
 * @param <T> The type of the data contained in the {@link LoadedResource}.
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
  LoadedResource<T> transform(
      Context context,
      LoadedResource<T> resource,
      int desiredWidth,
      int desiredHeight);
}
