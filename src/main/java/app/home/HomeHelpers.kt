// Home's small helpers over the real classes (added code): the signed-in user as a flow and the
// demo-article check HomeViewModel's auto-selection reads.
package app.home

import app.auth.AuthRepository
import com.belmerix.speechify2.models.LibraryItem
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** AuthRepository's user as a flow (the user part of its userFlow). */
fun AuthRepository.observeUser(): Flow<FirebaseUser?> = userFlow().map { it.first }

/** The built-in demo articles are the seed records. */
val LibraryItem.isDemoArticle: Boolean get() = app.storage.SeedRecords.records.any { it.id == id }
