/*
 * Click listener tied to one thumbnail position: a tap asks the owning adapter to select that
 * page. The position is captured when the listener is built, not read again on click.
 */
package app.listeners;

import android.view.View;

public final class PageThumbClickListener implements View.OnClickListener {
    public final SelectedImagesAdapter owner;

    public final int position;

    public PageThumbClickListener(final SelectedImagesAdapter owner,
        final int position) {
        super();
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        owner.selectPage(position);
    }
}
