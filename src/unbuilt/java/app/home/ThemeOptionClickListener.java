/*
 * Handles taps on the appearance screen, with the type code from construction choosing the action.
 * Types 0 to 3 set the system, light, sepia or dark reading theme through the view model. Types 4
 * and 5 step the font size down or up, and any other code raises the view model's loading flag. A
 * size step looks for the FontSize constant exactly 2 away from the current size, falls back to
 * SP20 when there is no exact match, saves the new size under READING_FONT_SIZE and pushes it to
 * the settings' size flow.
 */
package app.home;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import app.billing.ReaderSettings;
import app.storage.SettingsStore;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeOptionClickListener implements View.OnClickListener {
    /**
     * Selects the action; unmatched values fall to the loading branch.
     */
    public final int type;
    public final AppearanceFragment fragment;

    public ThemeOptionClickListener(AppearanceFragment appearanceFragment, int type) {
        this.type = type;
        this.fragment = appearanceFragment;
    }

    @Override
    public final void onClick(View view) {
        // used when the neighbouring size is not defined
        ReaderSettings.FontSize fontSize = ReaderSettings.FontSize.SP20;
        switch (this.type) {
            case 0:
                AppearanceFragment appearanceFragment = this.fragment;
                int index = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment, "this$0");
                appearanceFragment.getViewModel().setTheme(ReaderSettings.ReadingTheme.SYSTEM);
                return;
            case 1:
                AppearanceFragment appearanceFragment2 = this.fragment;
                int index2 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment2, "this$0");
                appearanceFragment2.getViewModel().setTheme(ReaderSettings.ReadingTheme.LIGHT);
                return;
            case 2:
                AppearanceFragment appearanceFragment3 = this.fragment;
                int index3 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment3, "this$0");
                appearanceFragment3.getViewModel().setTheme(ReaderSettings.ReadingTheme.SEPIA);
                return;
            case 3:
                AppearanceFragment appearanceFragment4 = this.fragment;
                int index4 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment4, "this$0");
                appearanceFragment4.getViewModel().setTheme(ReaderSettings.ReadingTheme.DARK);
                return;
            case 4:
                AppearanceFragment appearanceFragment5 = this.fragment;
                int index5 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment5, "this$0");
                ReaderSettings readerSettings = appearanceFragment5.getViewModel().settings;
                // Sizes are compared as plain ints read from the FontSize held by the flow, not as
                // enum constants.
                int currentSize = readerSettings.fontSizeFlow.getValue().size;
                ReaderSettings.FontSize[] values = ReaderSettings.FontSize.values();
                ArrayList arrayList = new ArrayList(values.length);
                for (ReaderSettings.FontSize fontSize3 : values) {
                    arrayList.add(Integer.valueOf(fontSize3.size));
                }
                // The lower bound is whatever v0 returns for the list of sizes, or 16 when it
                // returns null. The size only steps down while the current size is above that
                // bound; otherwise the click does nothing.
                Integer num = (Integer) CollectionsKt.v0(arrayList);
                if (currentSize > (num == null ? 16 : num.intValue())) {
                    ReaderSettings.FontSize[] values2 = ReaderSettings.FontSize.values();
                    // Map capacity is raised to at least 16 before the map from size to constant
                    // is filled; if two constants share a size, the later one keeps the key.
                    int mapCapacity = MapsKt.mapCapacity(values2.length);
                    if (mapCapacity < 16) {
                        mapCapacity = 16;
                    }
                    LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
                    for (ReaderSettings.FontSize fontSize4 : values2) {
                        linkedHashMap.put(Integer.valueOf(fontSize4.size), fontSize4);
                    }
                    // Looks for a constant exactly 2 below the current size, so a current 20 finds
                    // a size-18 constant if one exists. With no exact match, for example if sizes
                    // are 4 apart, the SP20 fallback is stored instead.
                    ReaderSettings.FontSize fontSize5 = (ReaderSettings.FontSize) linkedHashMap.get(Integer.valueOf(currentSize - 2));
                    if (fontSize5 != null) {
                        fontSize = fontSize5;
                    }
                    SettingsStore settingsStore = readerSettings.settingsStore;
                    Objects.requireNonNull(settingsStore);
                    int newSize = fontSize.size;
                    // apply() queues the preference write without blocking the click. The flow is
                    // set right after, so its observers see the new size even before the write
                    // reaches disk.
                    settingsStore.preferences.edit().putInt("READING_FONT_SIZE", newSize).apply();
                    readerSettings.fontSizeFlow.setValue(fontSize);
                    return;
                }
                return;
            case 5:
                AppearanceFragment appearanceFragment6 = this.fragment;
                int index6 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment6, "this$0");
                ReaderSettings readerSettings2 = appearanceFragment6.getViewModel().settings;
                int currentSize2 = readerSettings2.fontSizeFlow.getValue().size;
                ReaderSettings.FontSize[] values3 = ReaderSettings.FontSize.values();
                ArrayList arrayList2 = new ArrayList(values3.length);
                for (ReaderSettings.FontSize fontSize7 : values3) {
                    arrayList2.add(Integer.valueOf(fontSize7.size));
                }
                // largest available size
                Iterator iterator = arrayList2.iterator();
                Comparable largest;
                if (!iterator.hasNext()) {
                    largest = null;
                } else {
                    largest = (Comparable) iterator.next();
                    while (iterator.hasNext()) {
                        Comparable candidate = (Comparable) iterator.next();
                        // compareTo keeps the first maximum it meets; with an empty list largest
                        // stays null and 24 is used as the bound.
                        if (largest.compareTo(candidate) < 0) {
                            largest = candidate;
                        }
                    }
                }
                Integer num2 = (Integer) largest;
                // Steps up only while the current size is below the largest defined size; at that
                // size the click does nothing.
                if (currentSize2 < (num2 == null ? 24 : num2.intValue())) {
                    ReaderSettings.FontSize[] values4 = ReaderSettings.FontSize.values();
                    int mapCapacity2 = MapsKt.mapCapacity(values4.length);
                    if (mapCapacity2 < 16) {
                        mapCapacity2 = 16;
                    }
                    LinkedHashMap linkedHashMap2 = new LinkedHashMap(mapCapacity2);
                    for (ReaderSettings.FontSize fontSize8 : values4) {
                        linkedHashMap2.put(Integer.valueOf(fontSize8.size), fontSize8);
                    }
                    // Looks for a constant exactly 2 above the current size, so 22 finds a size-24
                    // constant if one exists. With no such constant SP20 is saved, so the stored
                    // size may end up lower or unchanged.
                    ReaderSettings.FontSize fontSize9 = (ReaderSettings.FontSize) linkedHashMap2.get(Integer.valueOf(currentSize2 + 2));
                    if (fontSize9 != null) {
                        fontSize = fontSize9;
                    }
                    SettingsStore settingsStore2 = readerSettings2.settingsStore;
                    Objects.requireNonNull(settingsStore2);
                    int newSize2 = fontSize.size;
                    // Same order as the decrease branch: the preference is written under the same
                    // key, then the flow is published.
                    settingsStore2.preferences.edit().putInt("READING_FONT_SIZE", newSize2).apply();
                    readerSettings2.fontSizeFlow.setValue(fontSize);
                    return;
                }
                return;
            default:
                AppearanceFragment appearanceFragment7 = this.fragment;
                int index7 = AppearanceFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(appearanceFragment7, "this$0");
                // Only raises the loading flag; nothing in this listener lowers it again.
                appearanceFragment7.getViewModel().isLoading.setValue(Boolean.TRUE);
                return;
        }
    }
}
