/*
 * Builds coroutine contexts that pair the main, IO or default dispatcher with one shared exception
 * handler. An uncaught failure in a coroutine started with any of these contexts is logged under
 * the "CoroutineCrash" tag and its stack trace is printed.
 */
package app.billing

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

    object AppCoroutines {
        fun mainContext(): CoroutineContext = Dispatchers.Main + exceptionHandler
        @JvmStatic
        fun ioContext(): CoroutineContext = Dispatchers.IO + exceptionHandler

        /** The IO context, for callers that read it as io(). */
        fun io(): CoroutineContext = ioContext()
        fun defaultContext(): CoroutineContext = Dispatchers.Default + exceptionHandler

        /**
         * A null exception message is logged as an empty string, but the throwable is still
         * attached, so the trace is kept.
         */
        private val exceptionHandler: CoroutineExceptionHandler =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    Log.e("CoroutineCrash", exception.message ?: "", exception)
                    exception.printStackTrace()
                }
            }
    }
