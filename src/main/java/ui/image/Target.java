package ui.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the placeholders and the result of a load.
 *
 * @param <R> The type of resource represented by this target.
 */
public interface Target<R> extends LifecycleListener {
  /**
   * Called when the load has started and a placeholder should be shown.
   *
   * @param placeholder A {@link Drawable} to show while the load is in progress, can be null.
   */
  void onLoadStarted(Drawable placeholder);

  /**
   * Called when the load is cleared.
   *
   * @param placeholder A {@link Drawable} to show instead, can be null.
   */
  void onLoadCleared(Drawable placeholder);

  /**
   * Called when the load fails.
   *
   * @param errorDrawable A {@link Drawable} to show instead, can be null.
   */
  void onLoadFailed(Drawable errorDrawable);

  /**
   * Called when the load has finished successfully and the resource can be displayed.
   *
   * @param resource   The loaded resource.
   * @param transition A {@link Transition} used to show the new resource, or {@code null}.
   */
  void onResourceReady(
      R resource,
      Transition<? super R> transition);

  /**
   * Hands the size to load at to the given callback.
   */
  void getSize(SizeReadyCallback cb);

  /**
   * Removes a callback that was passed to {@link #getSize(SizeReadyCallback)}.
   */
  void removeCallback(SizeReadyCallback cb);

  /**
   * Sets the request of this target.
   */
  void setRequest(Request request);

  /**
   * Returns the request of this target, or {@code null} if none has been set.
   */
  Request getRequest();
}
