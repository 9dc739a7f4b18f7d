package ui.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a loaded {@link Bitmap} in an {@link ImageView}.
 */
public class ImageViewBitmapTarget extends ImageViewTarget<Bitmap> {

  public ImageViewBitmapTarget(ImageView view) {
    super(view);
  }

  @Override
  public void setResource(Bitmap resource) {
    view.setImageBitmap(resource);
  }
}
