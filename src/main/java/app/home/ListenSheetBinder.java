/*
 * Attaches a ListenSheetObserver, built from the sheet and a type code, to the given LiveData for
 * the owner's lifecycle, then returns the sheet's ListenViewModel.
 */
package app.home;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.belmerix.speechify2.screens.home.ListenBottomSheet;
import com.belmerix.speechify2.screens.home.ListenViewModel;

public final class ListenSheetBinder {
    public static ListenViewModel bind(ListenBottomSheet listenBottomSheet, int type, LiveData liveData, LifecycleOwner lifecycleOwner) {
        liveData.observe(lifecycleOwner, new ListenSheetObserver(listenBottomSheet, type));
        return listenBottomSheet.getListenViewModel();
    }
}
