/*
 * Refreshes the appearance screen when reader settings change. The type code fixed at construction
 * chooses the input: type 0 receives the reading theme, and every other type receives the font.
 * For a theme, it first swaps the four theme icons so the matching one shows its selected
 * drawable. It then recolours the page background, toolbar, dividers, font-size buttons and labels
 * from attributes of the host activity's theme. For a font, it shows the font's name in that
 * font's own typeface. Both paths read the fragment's binding and throw if it is null, so they
 * need the fragment's view to exist.
 */
package app.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.belmerix.speechify2.R;

import app.billing.ReaderSettings;
import app.databinding.AppearanceBinding;
import app.theme.ThemeColors;
import app.views.ViewTint;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeObserver implements Observer {
    /**
     * 0 means the observed value is a ReadingTheme; any other value means it is a Font.
     */
    public final int type;
    public final AppearanceFragment fragment;

    public ThemeObserver(AppearanceFragment appearanceFragment, int type) {
        this.type = type;
        this.fragment = appearanceFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                AppearanceFragment appearanceFragment2 = this.fragment;
                ReaderSettings.ReadingTheme readingTheme = (ReaderSettings.ReadingTheme) obj;
                int index2 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment2, "this$0");
                // A null theme changes nothing, neither icons nor colours.
                if (readingTheme != null) {
                    // The branch depends on the constant's position in the enum, not on the
                    // constant itself, so reordering the ReadingTheme constants changes which icon
                    // is highlighted.
                    int ordinal = readingTheme.ordinal();
                    // Every branch below sets all four icons and gives the three unselected ones
                    // their plain drawable, so an earlier highlight is always cleared.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                // Ordinal 3 highlights the sepia icon. An ordinal above 3 matches
                                // no branch, so the icons keep their previous drawables while the
                                // colours below are still refreshed.
                                if (ordinal == 3) {
                                    AppearanceBinding appearanceBinding3 = appearanceFragment2.binding;
                                    Intrinsics.checkNotNull(appearanceBinding3);
                                    ((ImageView) appearanceBinding3.systemThemeIcon).setImageResource(R.drawable.ic_theme_system);
                                    AppearanceBinding appearanceBinding4 = appearanceFragment2.binding;
                                    Intrinsics.checkNotNull(appearanceBinding4);
                                    ((ImageView) appearanceBinding4.lightThemeIcon).setImageResource(R.drawable.ic_theme_light);
                                    AppearanceBinding appearanceBinding5 = appearanceFragment2.binding;
                                    Intrinsics.checkNotNull(appearanceBinding5);
                                    ((ImageView) appearanceBinding5.sepiaThemeIcon).setImageResource(R.drawable.ic_theme_sepia_selected);
                                    AppearanceBinding appearanceBinding6 = appearanceFragment2.binding;
                                    Intrinsics.checkNotNull(appearanceBinding6);
                                    ((ImageView) appearanceBinding6.darkThemeIcon).setImageResource(R.drawable.ic_theme_dark);
                                }
                            } else {
                                // Ordinal 2 reaches this branch, which gives the dark icon its
                                // selected drawable.
                                AppearanceBinding appearanceBinding7 = appearanceFragment2.binding;
                                Intrinsics.checkNotNull(appearanceBinding7);
                                ((ImageView) appearanceBinding7.systemThemeIcon).setImageResource(R.drawable.ic_theme_system);
                                AppearanceBinding appearanceBinding8 = appearanceFragment2.binding;
                                Intrinsics.checkNotNull(appearanceBinding8);
                                ((ImageView) appearanceBinding8.lightThemeIcon).setImageResource(R.drawable.ic_theme_light);
                                AppearanceBinding appearanceBinding9 = appearanceFragment2.binding;
                                Intrinsics.checkNotNull(appearanceBinding9);
                                ((ImageView) appearanceBinding9.sepiaThemeIcon).setImageResource(R.drawable.ic_theme_sepia);
                                AppearanceBinding appearanceBinding10 = appearanceFragment2.binding;
                                Intrinsics.checkNotNull(appearanceBinding10);
                                ((ImageView) appearanceBinding10.darkThemeIcon).setImageResource(R.drawable.ic_theme_dark_selected);
                            }
                        } else {
                            // Ordinal 1 highlights the light icon.
                            AppearanceBinding appearanceBinding11 = appearanceFragment2.binding;
                            Intrinsics.checkNotNull(appearanceBinding11);
                            ((ImageView) appearanceBinding11.systemThemeIcon).setImageResource(R.drawable.ic_theme_system);
                            AppearanceBinding appearanceBinding12 = appearanceFragment2.binding;
                            Intrinsics.checkNotNull(appearanceBinding12);
                            ((ImageView) appearanceBinding12.lightThemeIcon).setImageResource(R.drawable.ic_theme_light_selected);
                            AppearanceBinding appearanceBinding13 = appearanceFragment2.binding;
                            Intrinsics.checkNotNull(appearanceBinding13);
                            ((ImageView) appearanceBinding13.sepiaThemeIcon).setImageResource(R.drawable.ic_theme_sepia);
                            AppearanceBinding appearanceBinding14 = appearanceFragment2.binding;
                            Intrinsics.checkNotNull(appearanceBinding14);
                            ((ImageView) appearanceBinding14.darkThemeIcon).setImageResource(R.drawable.ic_theme_dark);
                        }
                    } else {
                        // Ordinal 0 highlights the system icon.
                        AppearanceBinding appearanceBinding15 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding15);
                        ((ImageView) appearanceBinding15.systemThemeIcon).setImageResource(R.drawable.ic_theme_system_selected);
                        AppearanceBinding appearanceBinding16 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding16);
                        ((ImageView) appearanceBinding16.lightThemeIcon).setImageResource(R.drawable.ic_theme_light);
                        AppearanceBinding appearanceBinding17 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding17);
                        ((ImageView) appearanceBinding17.sepiaThemeIcon).setImageResource(R.drawable.ic_theme_sepia);
                        AppearanceBinding appearanceBinding18 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding18);
                        ((ImageView) appearanceBinding18.darkThemeIcon).setImageResource(R.drawable.ic_theme_dark);
                    }
                    // Colours are resolved from the activity's theme attributes, not from the
                    // observed value, so they follow whatever theme the activity currently
                    // carries. Without an activity the icons change but the colours do not.
                    FragmentActivity activity = appearanceFragment2.getActivity();
                    if (activity != null) {
                        AppearanceBinding appearanceBinding19 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding19);
                        // Each resolveThemeColor call looks its attribute up again. The four
                        // dividers all use spDividerColor, so they always match each other, and
                        // the toolbar takes spToolbarColor.
                        appearanceBinding19.pageBackground.setBackgroundColor(ThemeColors.resolveThemeColor(activity, R.attr.spPageBackground));
                        AppearanceBinding appearanceBinding20 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding20);
                        appearanceBinding20.dividerTop.setBackgroundColor(ThemeColors.resolveThemeColor(activity, R.attr.spDividerColor));
                        AppearanceBinding appearanceBinding21 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding21);
                        ((View) appearanceBinding21.toolbar).setBackgroundColor(ThemeColors.resolveThemeColor(activity, R.attr.spToolbarColor));
                        AppearanceBinding appearanceBinding22 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding22);
                        ((View) appearanceBinding22.dividerBottom).setBackgroundColor(ThemeColors.resolveThemeColor(activity, R.attr.spDividerColor));
                        AppearanceBinding appearanceBinding23 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding23);
                        ((View) appearanceBinding23.dividerMiddle).setBackgroundColor(ThemeColors.resolveThemeColor(activity, R.attr.spDividerColor));
                        AppearanceBinding appearanceBinding24 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding24);
                        ((View) appearanceBinding24.dividerEnd).setBackgroundColor(ThemeColors.resolveThemeColor(activity, R.attr.spDividerColor));
                        AppearanceBinding appearanceBinding25 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding25);
                        // The small and large font buttons and the caret are tinted through
                        // ViewTint, while the size and font-name texts take the colour directly.
                        // All of them use spTextColorOnPage.
                        ImageButton imageButton = (ImageButton) appearanceBinding25.imageButtonFontSmall;
                        Intrinsics.checkNotNullExpressionValue(imageButton, "binding.imageButtonFontSmall");
                        ViewTint.applyTint(imageButton, ThemeColors.resolveThemeColor(activity, R.attr.spTextColorOnPage));
                        AppearanceBinding appearanceBinding26 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding26);
                        ImageButton imageButton2 = appearanceBinding26.imageButtonFontLarge;
                        Intrinsics.checkNotNullExpressionValue(imageButton2, "binding.imageButtonFontLarge");
                        ViewTint.applyTint(imageButton2, ThemeColors.resolveThemeColor(activity, R.attr.spTextColorOnPage));
                        AppearanceBinding appearanceBinding27 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding27);
                        appearanceBinding27.textFontSize.setTextColor(ThemeColors.resolveThemeColor(activity, R.attr.spTextColorOnPage));
                        AppearanceBinding appearanceBinding28 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding28);
                        appearanceBinding28.fontNameText.setTextColor(ThemeColors.resolveThemeColor(activity, R.attr.spTextColorOnPage));
                        AppearanceBinding appearanceBinding29 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding29);
                        ImageView imageView = appearanceBinding29.imageViewFontCaret;
                        Intrinsics.checkNotNullExpressionValue(imageView, "binding.imageViewFontCaret");
                        ViewTint.applyTint(imageView, ThemeColors.resolveThemeColor(activity, R.attr.spTextColorOnPage));
                        AppearanceBinding appearanceBinding30 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding30);
                        // The four control labels use spControlColorOnToolbar rather than the page
                        // text colour.
                        appearanceBinding30.controlLabelOne.setTextColor(ThemeColors.resolveThemeColor(activity, R.attr.spControlColorOnToolbar));
                        AppearanceBinding appearanceBinding31 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding31);
                        appearanceBinding31.controlLabelTwo.setTextColor(ThemeColors.resolveThemeColor(activity, R.attr.spControlColorOnToolbar));
                        AppearanceBinding appearanceBinding32 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding32);
                        appearanceBinding32.controlLabelThree.setTextColor(ThemeColors.resolveThemeColor(activity, R.attr.spControlColorOnToolbar));
                        AppearanceBinding appearanceBinding33 = appearanceFragment2.binding;
                        Intrinsics.checkNotNull(appearanceBinding33);
                        appearanceBinding33.controlLabelFour.setTextColor(ThemeColors.resolveThemeColor(activity, R.attr.spControlColorOnToolbar));
                        return;
                    }
                    return;
                }
                return;
            default:
                AppearanceFragment appearanceFragment = this.fragment;
                ReaderSettings.Font font = (ReaderSettings.Font) obj;
                int index = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment, "this$0");
                // Throws if the binding is null, so a font update that arrives without a view
                // stops here.
                AppearanceBinding appearanceBinding = appearanceFragment.binding;
                Intrinsics.checkNotNull(appearanceBinding);
                // The label shows the font's name drawn in that same typeface, so it previews the
                // chosen font.
                appearanceBinding.fontNameText.setText(font.name);
                AppearanceBinding appearanceBinding2 = appearanceFragment.binding;
                Intrinsics.checkNotNull(appearanceBinding2);
                appearanceBinding2.fontNameText.setTypeface(font.typeface);
                return;
        }
    }
}
