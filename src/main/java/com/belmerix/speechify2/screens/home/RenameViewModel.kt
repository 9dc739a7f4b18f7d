package com.belmerix.speechify2.screens.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.auth.LibraryRepository
import com.belmerix.speechify2.models.Record

/**
 * Holds the record the rename dialog renames (activity-scoped, shared by HomeActivity and
 * RenameDialogFragment) and the library whose Firestore renameRecord writes to.
 */
class RenameViewModel(application: Application) : AndroidViewModel(application) {

    val libraryRepository: LibraryRepository =
        ((application as HiltApplicationBase).generatedComponent() as AppComponent).repository.get()

    /** The record to rename; RenameDialogClickListener reads it as selectedItem. */
    val recordToRename = MutableLiveData<Record?>()

    val selectedItem: MutableLiveData<Record?> get() = recordToRename

    /** The last accepted new title, for the screens that show the record's title. */
    val renamedTitle = MutableLiveData<String>()
}
