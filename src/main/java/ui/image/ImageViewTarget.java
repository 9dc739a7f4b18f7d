/*
 * Puts Glide load results, placeholders and error drawables into an ImageView, and tracks the
 * shown resource when it is Animatable so lifecycle onStart and onStop can resume and pause it.
 * Load callbacks go through showResource, which hands the resource to the subclass's setResource
 * and updates currentAnimatable.
 */
package ui.image;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows loaded resources and placeholders in an {@link ImageView}, starting and stopping
 * resources that are {@link Animatable}.
 */
public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {
  /**
   * The resource currently shown when it is Animatable, otherwise null.
   */
  public Animatable currentAnimatable;

  public ImageViewTarget(ImageView view) {
    super(view);
  }

  /**
   * Called to update the ImageView with a new resource.
   *
   * @param resource The new resource, this can be null.
   */
  public abstract void setResource(Z resource);

  @Override
  public Drawable getCurrentDrawable() {
    return view.getDrawable();
  }

  @Override
  public void setDrawable(Drawable drawable) {
    view.setImageDrawable(drawable);
  }

  public final void showResource(Z resource) {
    setResource(resource);
    // A new Animatable starts at once; any other resource, null included, clears the field so
    // onStart has nothing to restart.
    if (resource instanceof Animatable) {
      currentAnimatable = (Animatable) resource;
      currentAnimatable.start();
    } else {
      currentAnimatable = null;
    }
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    super.onLoadCleared(placeholder);
    // The animation is stopped first because showResource(null) forgets it.
    if (currentAnimatable != null) {
      currentAnimatable.stop();
    }
    showResource(null);
    view.setImageDrawable(placeholder);
  }

  @Override
  public void onLoadFailed(Drawable errorDrawable) {
    showResource(null);
    view.setImageDrawable(errorDrawable);
  }

  @Override
  public void onLoadStarted(Drawable placeholderDrawable) {
    // Clearing through showResource(null) first drops the old Animatable, so onStart will not
    // restart it behind the placeholder.
    showResource(null);
    view.setImageDrawable(placeholderDrawable);
  }

  @Override
  public void onResourceReady(
      Z resource, Transition<? super Z> transition) {
    // A transition that returns true has already set the drawable through this ViewAdapter, so
    // only the Animatable bookkeeping runs; otherwise the resource is set directly.
    if (transition == null || !transition.transition(resource, this)) {
      showResource(resource);
    } else {
      if (resource instanceof Animatable) {
        currentAnimatable = (Animatable) resource;
        currentAnimatable.start();
      } else {
        currentAnimatable = null;
      }
    }
  }

  @Override
  public void onStart() {
    if (currentAnimatable != null) {
      currentAnimatable.start();
    }
  }

  @Override
  public void onStop() {
    if (currentAnimatable != null) {
      currentAnimatable.stop();
    }
  }
}
