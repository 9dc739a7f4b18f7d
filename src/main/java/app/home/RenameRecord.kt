package app.home

import com.belmerix.speechify2.screens.home.RenameViewModel
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

/**
 *
 * merges [newTitle] as the title of the item
 * [recordId] in the items collection
 *
 * */
suspend fun renameRecord(
    renameViewModel: RenameViewModel,
    recordId: String,
    newTitle: String,
){
    // A merge writes only the title field and leaves the document's other fields intact. It
    // creates the document if it is absent.
    renameViewModel.libraryRepository.firestore.collection("items")
        .document(recordId)
        .set(mapOf("title" to newTitle), SetOptions.merge())
        .await()
}
