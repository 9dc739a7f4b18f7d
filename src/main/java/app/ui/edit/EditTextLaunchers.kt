package app.ui.edit

import app.home.SavePagesCoroutine
import app.localdb.ProcessedPage
import app.longtext.EditPagesAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Starts the editor's suspend work from its Java listeners: the save, and the adapter's page update. */
object EditTextLaunchers {
    @JvmStatic
    fun save(scope: CoroutineScope, context: CoroutineContext, job: SavePagesCoroutine): Job =
        scope.launch(context) { job.run() }

    @JvmStatic
    fun setPages(scope: CoroutineScope, context: CoroutineContext, adapter: EditPagesAdapter, pages: List<ProcessedPage>): Job =
        scope.launch(context) { adapter.setPages(pages) }
}
