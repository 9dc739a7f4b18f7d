package app.auth

import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.runBlocking

class DescriptionLoader(private val repository: LibraryRepository) : (Record) -> Record {
    /**
     * Fills in a missing description from the record's processed pages, blocking until done.
     */
    override fun invoke(libraryItem: Record) = libraryItem.apply {
        // Only a null description triggers the lookup; runBlocking blocks the calling thread until
        // the pages arrive.
        if (libraryItem.description == null) {
            runBlocking {
                UpdateDescriptionTask(repository, libraryItem).run()
            }
        }
    }
}
