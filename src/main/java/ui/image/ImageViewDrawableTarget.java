package ui.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a loaded {@link Drawable} in an {@link ImageView}.
 */
public class ImageViewDrawableTarget extends ImageViewTarget<Drawable> {

  public ImageViewDrawableTarget(ImageView view) {
    super(view);
  }

  @Override
  public void setResource(Drawable resource) {
    view.setImageDrawable(resource);
  }
}
