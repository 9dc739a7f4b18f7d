/*
 * Injection contract the fragment base casts its generated component to.
 */
package app.ui.edit;

import com.belmerix.speechify2.screens.edit.EditTextFragment;

public interface EditTextFragmentInjector {
  void injectFragment(EditTextFragment editTextFragment);
}
