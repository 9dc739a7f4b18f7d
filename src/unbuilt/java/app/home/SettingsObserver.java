/*
 * Keeps a font list adapter in step with reader settings. The type code given at construction
 * decides which value is observed: the list of fonts, the selected font, or the reading theme.
 * Each branch updates one adapter field and then calls notifyDataSetChanged, which rebinds every
 * visible row, so no finer change notification is needed.
 */
package app.home;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.belmerix.speechify2.R;

import java.util.List;
import java.util.Objects;

import app.billing.ReaderSettings;
import app.longtext.FontListAdapter;
import app.theme.ThemeColors;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsObserver implements Observer {
    /**
     * 0 observes the font list, 1 the selected font, and any other value the reading theme.
     */
    public final int type;
    public final AppearanceFontFragment fragment;

    public SettingsObserver(AppearanceFontFragment appearanceFontFragment, int type) {
        this.type = type;
        this.fragment = appearanceFontFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                AppearanceFontFragment appearanceFontFragment = this.fragment;
                List list = (List) obj;
                int flag = AppearanceFontFragment.FLAG;
                Intrinsics.checkNotNullParameter(appearanceFontFragment, "this$0");
                FontListAdapter fontListAdapter = appearanceFontFragment.fontAdapter;
                // Throws if a null list is delivered, before the adapter's fonts are touched.
                Intrinsics.checkNotNullExpressionValue(list, "fonts");
                Objects.requireNonNull(fontListAdapter);
                // The adapter's fonts are replaced by the result of G0 on the delivered list, and
                // all rows are redrawn.
                fontListAdapter.fonts = CollectionsKt.G0(list);
                fontListAdapter.notifyDataSetChanged();
                return;
            case 1:
                AppearanceFontFragment appearanceFontFragment2 = this.fragment;
                ReaderSettings.Font font = (ReaderSettings.Font) obj;
                int flag2 = AppearanceFontFragment.FLAG;
                Intrinsics.checkNotNullParameter(appearanceFontFragment2, "this$0");
                FontListAdapter fontListAdapter2 = appearanceFontFragment2.fontAdapter;
                Intrinsics.checkNotNullExpressionValue(font, "font");
                Objects.requireNonNull(fontListAdapter2);
                // Only the font's name is stored as the adapter's selection marker.
                fontListAdapter2.selectedFont = font.name;
                fontListAdapter2.notifyDataSetChanged();
                return;
            default:
                AppearanceFontFragment appearanceFontFragment3 = this.fragment;
                ReaderSettings.ReadingTheme readingTheme = (ReaderSettings.ReadingTheme) obj;
                int flag3 = AppearanceFontFragment.FLAG;
                Intrinsics.checkNotNullParameter(appearanceFontFragment3, "this$0");
                FragmentActivity activity = appearanceFontFragment3.getActivity();
                // The delivered theme value is not read; the text colour comes from the activity's
                // current spTextColorOnPage attribute, and when the fragment has no activity the
                // update is skipped.
                if (activity != null) {
                    appearanceFontFragment3.fontAdapter.textColor = ThemeColors.resolveThemeColor(activity, R.attr.spTextColorOnPage);
                    appearanceFontFragment3.fontAdapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}
