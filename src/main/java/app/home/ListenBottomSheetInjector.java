/*
 * Component interface that ListenBottomSheetBase casts to when it injects a ListenBottomSheet.
 */
package app.home;

import com.belmerix.speechify2.screens.home.ListenBottomSheet;

public interface ListenBottomSheetInjector {

    void injectListenBottomSheet(ListenBottomSheet listenBottomSheet);
}
