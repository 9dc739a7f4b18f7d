package app.home;

import android.view.View;

import com.belmerix.speechify2.models.Record;

import runtime.Intrinsics;

/**
 * One click listener for the menu's options. kind is the id passed in: 0, 1 and 2 map to the first
 * three actions, and any other id reports PositionOption.
 */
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
        int i = 0;
        switch (kind) {
            case 0: {
                OptionMenuFragment menu = this.owner;
                int code = OptionMenuFragment.CODE;
                Intrinsics.checkNotNullParameter(menu, "this$0");
                // The sheet is dismissed before the listener is told, and is dismissed even when
                // no listener is set.
                menu.dismissSheet(false, false);
                OptionMenuFragment.Listener listener = menu.listener;
                // With no listener, the click only dismisses the sheet.
                if (listener != null) {
                    Record record = menu.record;
                    // record must be set whenever a listener is set, or this check fails.
                    Intrinsics.checkNotNull(record);
                    listener.onAction(new OptionMenuFragment.Action.FirstOption(record));
                }
                return;
            }
            case 1: {
                OptionMenuFragment menu = this.owner;
                int code = OptionMenuFragment.CODE;
                Intrinsics.checkNotNullParameter(menu, "this$0");
                menu.dismissSheet(false, false);
                OptionMenuFragment.Listener listener = menu.listener;
                if (listener != null) {
                    Record record = menu.record;
                    Intrinsics.checkNotNull(record);
                    listener.onAction(new OptionMenuFragment.Action.SecondOption(record));
                }
                return;
            }
            case 2: {
                OptionMenuFragment menu = this.owner;
                int code = OptionMenuFragment.CODE;
                Intrinsics.checkNotNullParameter(menu, "this$0");
                menu.dismissSheet(false, false);
                OptionMenuFragment.Listener listener = menu.listener;
                if (listener != null) {
                    Record record = menu.record;
                    Intrinsics.checkNotNull(record);
                    listener.onAction(new OptionMenuFragment.Action.ThirdOption(record));
                }
                return;
            }
            default: {
                OptionMenuFragment menu = this.owner;
                int code = OptionMenuFragment.CODE;
                Intrinsics.checkNotNullParameter(menu, "this$0");
                menu.dismissSheet(false, false);
                OptionMenuFragment.Listener listener = menu.listener;
                if (listener != null) {
                    Record record = menu.record;
                    Intrinsics.checkNotNull(record);
                    Integer position = menu.position;
                    // A null position is reported as index 0.
                    int index = position != null ? position.intValue() : i;
                    listener.onAction(new OptionMenuFragment.Action.PositionOption(record, index));
                }
                return;
            }
        }
    }
}
