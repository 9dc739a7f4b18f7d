/*
 * Click handler for one button of the record options menu, with kind picking the action. Every
 * click dismisses the menu first, even when no listener is set. It then sends the listener a
 * Share, Rename, Delete or Edit action for the menu's record.
 */
package app.home;

import android.view.View;

import com.belmerix.speechify2.models.Record;

import kotlin.jvm.internal.Intrinsics;

public final class RecordActionClickListener implements View.OnClickListener {
    // Selects which menu option this listener reports.
    public final int kind;

    // The menu the clicked option belongs to.
    public final OptionMenuFragment owner;

    public RecordActionClickListener(OptionMenuFragment owner, int id) {
        this.kind = id;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        OptionMenuFragment menu = this.owner;
        Intrinsics.checkNotNullParameter(menu, "this$0");
        // Dismissal comes before the listener check, so the menu closes even when the click ends
        // up doing nothing else.
        menu.dismissAllowingStateLoss();
        OptionMenuFragment.OptionMenuListener listener = menu.getListener();
        if (listener == null) {
            return;
        }
        Record record = menu.getRecord();
        // When a listener exists but there is no record, this check fails instead of sending an
        // action with a null record.
        Intrinsics.checkNotNull(record);
        // the kinds OptionMenuFragment gives its buttons: 0 share, 1 rename, 2 delete, 3 edit
        switch (kind) {
            case 0:
                listener.onAction(new OptionMenuFragment.OptionMenuAction.Share(record));
                return;
            case 1:
                listener.onAction(new OptionMenuFragment.OptionMenuAction.Rename(record));
                return;
            case 2:
                listener.onAction(new OptionMenuFragment.OptionMenuAction.Delete(record));
                return;
            // Kind 3 and any other unmatched value land here; with no selected position, the edit
            // starts at index 0.
            default: {
                Integer position = menu.getSelectedPosition();
                int index = position != null ? position.intValue() : 0;
                listener.onAction(new OptionMenuFragment.OptionMenuAction.Edit(record, index));
                return;
            }
        }
    }
}
