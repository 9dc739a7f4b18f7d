/*
 * Injection contract the activity base casts its generated component to.
 */
package app.ui.edit;

import com.belmerix.speechify2.screens.edit.EditTextActivity;

public interface EditTextActivityInjector {
    void inject(EditTextActivity editTextActivity);
}
