package app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] on the main thread (the player's thread) and returns when it has run. */
suspend fun runOnMainThread(block: () -> Unit) = withContext(Dispatchers.Main) { block() }
